/*
 * Runs for every newly created editor: it skips editors with no project or a disposed one, makes
 * sure that project's service is started, and draws the current problems into the editor right
 * away.
 */
package com.quadelix.ide;

import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/** Starts the service and highlights problems when an editor is opened. */
public final class EditorListener implements EditorFactoryListener {

    @Override
    public void editorCreated(@NotNull EditorFactoryEvent event) {
        Project project = event.getEditor().getProject();
        if (project == null || project.isDisposed()) return;
        QuadelixService svc = QuadelixService.get(project);
        svc.ensureStarted();
        Highlighter.apply(project, event.getEditor());
    }
}
