/*
 * Stand-in for the IntelliJ Platform's ActionManager: makes toolbars, and runs an action as a menu,
 * toolbar or gutter click does: update first, actionPerformed only when that left it enabled.
 */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public final class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();

    public static ActionManager getInstance() { return INSTANCE; }

    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbar(group);
    }

    /** Stand-in only: runs the action in the project, as the platform does on a click. */
    public void perform(AnAction action, Project project) {
        AnActionEvent event = new AnActionEvent(project);
        action.update(event);
        if (event.getPresentation().enabled) action.actionPerformed(event);
    }
}
