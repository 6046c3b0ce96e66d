/*
 * Stand-in for the IntelliJ Platform's Key: a typed name for user data held by editors.
 */
package com.intellij.openapi.util;

public final class Key<T> {

    private final String name;

    private Key(String name) {
        this.name = name;
    }

    public static <T> Key<T> create(String name) {
        return new Key<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
