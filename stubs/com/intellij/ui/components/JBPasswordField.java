/* Stand-in for the IntelliJ Platform's JBPasswordField: a Swing password field; its empty text is kept, not drawn. */
package com.intellij.ui.components;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
    private final JLabel emptyText = new JLabel();

    public JLabel getEmptyText() { return emptyText; }
}
