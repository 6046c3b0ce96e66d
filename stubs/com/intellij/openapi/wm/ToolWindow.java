/* Stand-in for the IntelliJ Platform's ToolWindow: a panel marked with its project, where its toolbars run actions. */
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ToolWindow {
    private final JPanel component = new JPanel(new BorderLayout());
    private final ContentManager contents;

    /** Stand-in only: the launcher makes one for each toolWindow of plugin.xml. */
    public ToolWindow(Project project) {
        component.putClientProperty(Project.class, project);
        contents = new ContentManager(project, component);
    }

    public ContentManager getContentManager() { return contents; }

    public JComponent getComponent() { return component; }
}
