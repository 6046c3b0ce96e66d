/*
 * Stand-in for the IntelliJ Platform's ApplicationManager: hands out the one Application of a run,
 * and a new one after Application.exit, as a restart would.
 */
package com.intellij.openapi.application;

public final class ApplicationManager {

    static Application application;

    private ApplicationManager() {}

    public static synchronized Application getApplication() {
        if (application == null) application = new Application();
        return application;
    }
}
