/* Stand-in for the IntelliJ Platform's Disposable: something released with its parent. */
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
