/*
 * Stand-in for the IntelliJ Platform's Project: an opened folder and its services, each made once
 * with its (Project) constructor. Disposer.dispose closes it: what was registered under it goes
 * first, then its Disposable services.
 */
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.HashMap;
import java.util.Map;

public final class Project implements Disposable {
    private final String basePath;
    private final Map<Class<?>, Object> services = new HashMap<>();
    private volatile boolean disposed;

    /** Stand-in only: opens the folder as a project. */
    public Project(String basePath) {
        this.basePath = basePath;
        ProjectManager.getInstance().open.add(this);
    }

    public synchronized <T> T getService(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor(Project.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + t, e);
            }
        }));
    }

    public String getBasePath() { return basePath; }

    public boolean isDisposed() { return disposed; }

    @Override
    public synchronized void dispose() {
        disposed = true;
        ProjectManager.getInstance().open.remove(this);
        for (Object service : services.values()) if (service instanceof Disposable d) Disposer.dispose(d);
    }
}
