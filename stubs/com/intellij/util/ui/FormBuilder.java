/*
 * Stand-in for the IntelliJ Platform's FormBuilder: rows of a label and a component, or of one
 * component across, laid out with a GridBagLayout.
 */
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public final class FormBuilder {

    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    private FormBuilder() {}

    public static FormBuilder createFormBuilder() {
        return new FormBuilder();
    }

    public FormBuilder addLabeledComponent(String label, JComponent component) {
        place(new JLabel(label), 0, 1, 0);
        return place(component, 1, 1, 0);
    }

    public FormBuilder addTooltip(String text) {
        JLabel tip = new JLabel(text);
        tip.setForeground(Color.GRAY);
        return place(tip, 1, 1, 0);
    }

    public FormBuilder addComponent(JComponent component) {
        return place(component, 0, 2, 0);
    }

    public FormBuilder addSeparator() {
        return addComponent(new JSeparator());
    }

    public FormBuilder addComponentFillVertically(JComponent component, int gap) {
        return place(component, 0, 2, 1);
    }

    public JPanel getPanel() {
        return panel;
    }

    /** Adds at column x of this row, and ends the row when the component reaches its last column. */
    private FormBuilder place(JComponent component, int x, int width, double weighty) {
        var c = new GridBagConstraints(x, row, width, 1, x + width == 2 ? 1 : 0, weighty,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0);
        panel.add(component, c);
        if (x + width == 2) row++;
        return this;
    }
}
