/* Stand-in for the IntelliJ Platform's JBTextField: a plain Swing JTextField. */
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
}
