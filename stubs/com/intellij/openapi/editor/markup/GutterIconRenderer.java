/* Stand-in for the IntelliJ Platform's GutterIconRenderer: a line's gutter icon, its tooltip and its click. */
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
    public abstract Icon getIcon();

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    public String getTooltipText() { return null; }

    public AnAction getClickAction() { return null; }
}
