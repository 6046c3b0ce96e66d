/* Stand-in for the IntelliJ Platform's AnActionEvent: the project an action runs in, and its presentation. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public final class AnActionEvent {
    private final Project project;
    private final Presentation presentation = new Presentation();

    AnActionEvent(Project project) { this.project = project; }

    public Project getProject() { return project; }

    public Presentation getPresentation() { return presentation; }
}
