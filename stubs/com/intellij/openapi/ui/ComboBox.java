/* Stand-in for the IntelliJ Platform's ComboBox: a plain Swing combo box. */
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox(E[] items) { super(items); }
}
