/* Stand-in for the IntelliJ Platform's AnAction: what menus and toolbars show and run (see ActionManager.perform). */
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
    final String text;
    final Icon icon;

    protected AnAction() { this(null, null, null); }

    protected AnAction(String text, String description, Icon icon) {
        this.text = text;
        this.icon = icon;
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {}

    public ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }

    public final String getTemplateText() { return text; }
}
