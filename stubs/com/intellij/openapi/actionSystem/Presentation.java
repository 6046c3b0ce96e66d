/* Stand-in for the IntelliJ Platform's Presentation: whether an action may run now. */
package com.intellij.openapi.actionSystem;

public final class Presentation {
    boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
