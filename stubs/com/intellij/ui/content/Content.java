/*
 * Stand-in for the IntelliJ Platform's Content: one tab of a tool window, disposed when its tool
 * window's project closes.
 */
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public final class Content implements Disposable {

    private final JComponent component;

    Content(JComponent component) {
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }

    @Override
    public void dispose() {
    }
}
