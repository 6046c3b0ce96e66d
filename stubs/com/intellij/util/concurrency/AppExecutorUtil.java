/*
 * Stand-in for the IntelliJ Platform's AppExecutorUtil: one scheduled executor. A cancelled task
 * leaves its queue at once, so the queue holds just the armed timers.
 */
package com.intellij.util.concurrency;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class AppExecutorUtil {
    private static final ScheduledThreadPoolExecutor SCHEDULED = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "scheduled");
        t.setDaemon(true);
        return t;
    });

    static { SCHEDULED.setRemoveOnCancelPolicy(true); }

    public static ScheduledExecutorService getAppScheduledExecutorService() { return SCHEDULED; }
}
