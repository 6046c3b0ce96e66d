/* Stand-in for the IntelliJ Platform's OpenFileDescriptor: shows the file in an editor, caret at the line. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;

import javax.swing.JTabbedPane;

public final class OpenFileDescriptor {
    private final Project project;
    private final VirtualFile file;
    private final int line;

    public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
        this.project = project;
        this.file = file;
        this.line = line;
    }

    /** Opens the file in an editor of the project, or brings its open one forward. */
    public void navigate(boolean requestFocus) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (document == null) return;
        Editor editor = Arrays.stream(EditorFactory.getInstance().getAllEditors())
                .filter(e -> e.getDocument() == document && project.equals(e.getProject())).findFirst()
                .orElseGet(() -> EditorFactory.getInstance().createEditor(document, project));
        editor.getContentComponent().setCaretPosition(document.getLineStartOffset(Math.min(line, document.getLineCount() - 1)));
        if (editor.getComponent().getParent() instanceof JTabbedPane tabs) tabs.setSelectedComponent(editor.getComponent());
        if (requestFocus) editor.getContentComponent().requestFocusInWindow();
    }
}
