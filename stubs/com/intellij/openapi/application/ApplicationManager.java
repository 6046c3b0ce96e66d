/* Stand-in for the IntelliJ Platform's ApplicationManager: one Application a run, a new one after exit. */
package com.intellij.openapi.application;

public final class ApplicationManager {
    static Application application;

    public static synchronized Application getApplication() {
        if (application == null) application = new Application();
        return application;
    }
}
