/* Stand-in for the IntelliJ Platform's PersistentStateComponent: a service whose state is saved and loaded. */
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
