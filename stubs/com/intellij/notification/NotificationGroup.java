/* Stand-in for the IntelliJ Platform's NotificationGroup, as plugin.xml declares one. */
package com.intellij.notification;

public final class NotificationGroup {
    NotificationGroup() {}

    public Notification createNotification(String title, String content, NotificationType type) {
        return new Notification("[" + type + "] " + title + ": " + content);
    }
}
