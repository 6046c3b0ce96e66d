/* Stand-in for the IntelliJ Platform's NotificationGroupManager: the groups plugin.xml declares; others give null. */
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationGroupManager {
    private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
    private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

    public static NotificationGroupManager getInstance() { return INSTANCE; }

    public NotificationGroup getNotificationGroup(String id) { return groups.get(id); }

    /** Stand-in only: the launcher declares a notificationGroup of plugin.xml. */
    public void register(String id) { groups.put(id, new NotificationGroup()); }
}
