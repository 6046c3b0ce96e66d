/* Stand-in for the IntelliJ Platform's Key: a typed name for the user data that editors hold. */
package com.intellij.openapi.util;

public final class Key<T> {
    private Key() {}

    public static <T> Key<T> create(String name) { return new Key<>(); }
}
