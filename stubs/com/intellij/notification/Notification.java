/* Stand-in for the IntelliJ Platform's Notification: notify prints type, title and content to standard output. */
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public final class Notification {
    private final String text;

    Notification(String text) { this.text = text; }

    public void notify(Project project) { System.out.println(text); }
}
