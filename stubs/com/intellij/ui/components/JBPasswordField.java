/*
 * Stand-in for the IntelliJ Platform's JBPasswordField: a Swing password field that shows its
 * empty text in grey while nothing is typed.
 */
package com.intellij.ui.components;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {

    private final JLabel emptyText = new JLabel();

    public JLabel getEmptyText() {
        return emptyText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getPassword().length == 0) {
            g.setColor(Color.GRAY);
            g.drawString(emptyText.getText(), 4, getHeight() / 2 + g.getFontMetrics().getAscent() / 2 - 1);
        }
    }
}
