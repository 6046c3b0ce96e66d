/* Stand-in for the IntelliJ Platform's ProgressIndicator: nothing of it is called here. */
package com.intellij.openapi.progress;

public interface ProgressIndicator {
}
