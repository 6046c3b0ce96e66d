/*
 * Stand-in for the IntelliJ Platform's Disposable: something to release when its parent goes.
 */
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
