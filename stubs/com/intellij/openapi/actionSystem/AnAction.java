/*
 * Stand-in for the IntelliJ Platform's AnAction: text, description and icon for menus and
 * toolbars, update and actionPerformed for whoever runs it (see ActionManager.perform).
 */
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {

    final String text;
    final String description;
    final Icon icon;

    protected AnAction() {
        this(null, null, null);
    }

    protected AnAction(String text, String description, Icon icon) {
        this.text = text;
        this.description = description;
        this.icon = icon;
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    public final String getTemplateText() {
        return text;
    }
}
