/* Stand-in for the IntelliJ Platform's EditorFactoryListener: told of each editor created. */
package com.intellij.openapi.editor.event;

public interface EditorFactoryListener {
    void editorCreated(EditorFactoryEvent event);
}
