/*
 * Stand-in for the IntelliJ Platform's Application: application services, a thread pool and the
 * Swing event thread. A PersistentStateComponent service gets its state from the file its @State
 * names, as JSON in the folder of the idea.config.path property, and exit writes it back, as the
 * platform saves settings on the way out.
 */
package com.intellij.openapi.application;

import com.google.gson.Gson;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public final class Application {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "pooled");
        t.setDaemon(true);
        return t;
    });

    Application() {}

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, t -> {
            try {
                Object service = t.getDeclaredConstructor().newInstance();
                Path file = storage(t);
                if (file != null && Files.exists(file)) {
                    var component = (PersistentStateComponent<Object>) service;
                    component.loadState(new Gson().fromJson(Files.readString(file), component.getState().getClass()));
                }
                return service;
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException("cannot create " + t, e);
            }
        }));
    }

    public Future<?> executeOnPooledThread(Runnable task) { return pool.submit(task); }

    public void invokeLater(Runnable task) { SwingUtilities.invokeLater(task); }

    public void invokeLater(Runnable task, ModalityState state) { SwingUtilities.invokeLater(task); }

    /** Stand-in only: saves every persistent state and ends this application, as a restart does. */
    public synchronized void exit() {
        services.forEach((type, service) -> {
            Path file = storage(type);
            try {
                if (file != null) {
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, new Gson().toJson(((PersistentStateComponent<?>) service).getState()));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot save " + file, e);
            }
        });
        pool.shutdown();
        synchronized (ApplicationManager.class) { ApplicationManager.application = null; }
    }

    /** Where a persistent service is kept; null for one that keeps nothing. */
    private static Path storage(Class<?> type) {
        State state = type.getAnnotation(State.class);
        return state == null ? null : Path.of(System.getProperty("idea.config.path",
                System.getProperty("user.home") + "/.quadelix-ide-standin"), state.storages()[0].value());
    }
}
