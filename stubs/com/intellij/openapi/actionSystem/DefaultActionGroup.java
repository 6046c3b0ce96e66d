/* Stand-in for the IntelliJ Platform's DefaultActionGroup. */
package com.intellij.openapi.actionSystem;

public class DefaultActionGroup extends ActionGroup {
    public void add(AnAction action) { children.add(action); }

    public void addSeparator() { children.add(null); }
}
