/* Stand-in for the IntelliJ Platform's ContentManager: shows a tool window's contents, disposed with its project. */
package com.intellij.ui.content;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

public final class ContentManager {
    private final Project project;
    private final JComponent window;

    /** Stand-in only: the contents of a tool window of the project. */
    public ContentManager(Project project, JComponent window) {
        this.project = project;
        this.window = window;
    }

    public void addContent(Content content) {
        window.add(content.component);
        Disposer.register(project, content);
    }
}
