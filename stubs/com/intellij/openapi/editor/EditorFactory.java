/* Stand-in for the IntelliJ Platform's EditorFactory: the open editors, and the listeners told of each new one. */
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EditorFactory {
    private static final EditorFactory INSTANCE = new EditorFactory();
    private final List<Editor> editors = new CopyOnWriteArrayList<>();
    private final List<EditorFactoryListener> listeners = new CopyOnWriteArrayList<>();

    public static EditorFactory getInstance() { return INSTANCE; }

    public Editor[] getAllEditors() { return editors.toArray(new Editor[0]); }

    public Editor createEditor(Document document, Project project) {
        Editor editor = new Editor(document, project);
        // Editors stay in this list for good: unlike the platform, the stub has no releaseEditor
        // to remove one.
        editors.add(editor);
        for (EditorFactoryListener listener : listeners) listener.editorCreated(new EditorFactoryEvent(editor));
        return editor;
    }

    public void addEditorFactoryListener(EditorFactoryListener listener) { listeners.add(listener); }
}
