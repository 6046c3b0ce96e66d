/* Stand-in for the IntelliJ Platform's FormBuilder: rows of a label and a component, or of one component across. */
package com.intellij.util.ui;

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

    public static FormBuilder createFormBuilder() { return new FormBuilder(); }

    public FormBuilder addLabeledComponent(String label, JComponent component) {
        return place(new JLabel(label), 0, 1, 0).place(component, 1, 1, 0);
    }

    public FormBuilder addTooltip(String text) { return place(new JLabel(text), 1, 1, 0); }

    public FormBuilder addComponent(JComponent component) { return place(component, 0, 2, 0); }

    public FormBuilder addSeparator() { return addComponent(new JSeparator()); }

    public FormBuilder addComponentFillVertically(JComponent component, int gap) { return place(component, 0, 2, 1); }

    public JPanel getPanel() { return panel; }

    /** Adds at column x of this row; a component that reaches the last column ends the row. */
    private FormBuilder place(JComponent component, int x, int width, double weighty) {
        panel.add(component, new GridBagConstraints(x, x + width == 2 ? row++ : row, width, 1, x, weighty,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
        return this;
    }
}
