/*
 * Stand-in for the IntelliJ Platform's Application: application services, a thread pool and the
 * Swing event thread. A service that is a PersistentStateComponent gets the public fields of its
 * state read from the file its @State names, in the folder of the idea.config.path property, and
 * written back by exit, as the platform saves settings on the way out.
 */
package com.intellij.openapi.application;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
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

    public synchronized <T> T getService(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, Application::create));
    }

    public Future<?> executeOnPooledThread(Runnable task) {
        return pool.submit(task);
    }

    public void invokeLater(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    public void invokeLater(Runnable task, ModalityState state) {
        SwingUtilities.invokeLater(task);
    }

    /** Stand-in only: saves every persistent state and ends this application. */
    public synchronized void exit() {
        for (Object service : services.values()) {
            Path file = storage(service.getClass());
            if (file == null) continue;
            Properties values = new Properties();
            Object state = ((PersistentStateComponent<?>) service).getState();
            try {
                Files.createDirectories(file.getParent());
                for (Field f : state.getClass().getFields()) {
                    if (f.get(state) != null) values.setProperty(f.getName(), String.valueOf(f.get(state)));
                }
                try (OutputStream out = Files.newOutputStream(file)) {
                    values.storeToXML(out, null);
                }
            } catch (IOException | IllegalAccessException e) {
                throw new IllegalStateException("cannot save " + file, e);
            }
        }
        pool.shutdown();
        synchronized (ApplicationManager.class) {
            ApplicationManager.application = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object create(Class<?> type) {
        try {
            Object service = type.getDeclaredConstructor().newInstance();
            Path file = storage(type);
            if (file != null && Files.exists(file)) {
                Properties values = new Properties();
                try (InputStream in = Files.newInputStream(file)) {
                    values.loadFromXML(in);
                }
                var component = (PersistentStateComponent<Object>) service;
                Object state = component.getState();
                for (Field f : state.getClass().getFields()) {
                    String v = values.getProperty(f.getName());
                    if (v == null) continue;
                    f.set(state, f.getType() == int.class ? Integer.valueOf(v)
                            : f.getType() == boolean.class ? (Object) Boolean.valueOf(v) : v);
                }
                component.loadState(state);
            }
            return service;
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }

    /** The file a persistent service is kept in, or null for a service that keeps nothing. */
    private static Path storage(Class<?> type) {
        State state = type.getAnnotation(State.class);
        if (state == null || !PersistentStateComponent.class.isAssignableFrom(type)) return null;
        return Path.of(System.getProperty("idea.config.path", System.getProperty("user.home") + "/.quadelix-ide-standin"),
                state.storages()[0].value());
    }
}
