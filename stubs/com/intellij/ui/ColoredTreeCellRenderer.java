/* Stand-in for the IntelliJ Platform's ColoredTreeCellRenderer: a label that customizeCellRenderer fills per row. */
package com.intellij.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public abstract class ColoredTreeCellRenderer extends JLabel implements TreeCellRenderer {
    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                        boolean expanded, boolean leaf, int row, boolean hasFocus) {
        setText("");
        setIcon(null);
        setToolTipText(null);
        customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
        return this;
    }

    public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded,
                                               boolean leaf, int row, boolean hasFocus);

    public void append(String fragment) { setText(getText() + fragment); }

    /**
     * The attributes argument is ignored here, so every fragment is plain text, unlike the
     * IntelliJ Platform, which draws each fragment in its given style.
     */
    public void append(String fragment, SimpleTextAttributes attributes) { append(fragment); }
}
