/* Stand-in for the IntelliJ Platform's JBScrollPane: a plain Swing JScrollPane. */
package com.intellij.ui.components;

import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
    public JBScrollPane(java.awt.Component view) { super(view); }
}
