/* Stand-in for the IntelliJ Platform's Content: a tool window's tab, disposed when its project closes. */
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public final class Content implements Disposable {
    final JComponent component;

    Content(JComponent component) { this.component = component; }

    @Override
    public void dispose() {}
}
