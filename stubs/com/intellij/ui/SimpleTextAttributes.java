/* Stand-in for the IntelliJ Platform's SimpleTextAttributes: the stand-in renders all text plain. */
package com.intellij.ui;

public final class SimpleTextAttributes {
    public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(),
            REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes();
}
