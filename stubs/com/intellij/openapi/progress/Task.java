/* Stand-in for the IntelliJ Platform's Task: a queued Backgroundable runs on a pooled thread. */
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public abstract class Task {
    public abstract static class Backgroundable extends Task {
        protected Backgroundable(Project project, String title, boolean canBeCancelled) {}

        public abstract void run(ProgressIndicator indicator);

        public void queue() { ApplicationManager.getApplication().executeOnPooledThread(() -> run(new ProgressIndicator() {})); }
    }
}
