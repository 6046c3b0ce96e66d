/* Stand-in for the IntelliJ Platform's ContentFactory. */
package com.intellij.ui.content;

import javax.swing.JComponent;

public final class ContentFactory {
    private static final ContentFactory INSTANCE = new ContentFactory();

    public static ContentFactory getInstance() { return INSTANCE; }

    /**
     * The display name and isLockable are dropped here, while the IntelliJ Platform keeps the name
     * as the tab's title.
     */
    public Content createContent(JComponent component, String displayName, boolean isLockable) { return new Content(component); }
}
