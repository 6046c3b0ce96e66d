/* Stand-in for the IntelliJ Platform's ProjectManager: the projects open now. */
package com.intellij.openapi.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProjectManager {
    private static final ProjectManager INSTANCE = new ProjectManager();
    final List<Project> open = new CopyOnWriteArrayList<>();

    public static ProjectManager getInstance() { return INSTANCE; }

    public Project[] getOpenProjects() { return open.toArray(new Project[0]); }
}
