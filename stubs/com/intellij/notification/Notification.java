/*
 * Stand-in for the IntelliJ Platform's Notification: notify prints it to standard output, where
 * the stand-in IDE's user reads it.
 */
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public final class Notification {

    private final String title;
    private final String content;
    private final NotificationType type;

    Notification(String title, String content, NotificationType type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public void notify(Project project) {
        System.out.println("[" + type + "] " + title + ": " + content);
    }
}
