/*
 * Stand-in for the IntelliJ Platform's AllIcons: plain dots in place of its pictures, red for
 * errors, orange for warnings, blue for information, grey for the rest.
 */
package com.intellij.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class AllIcons {
    private static final Icon GREY = dot(Color.GRAY);

    public static final class Actions {
        public static final Icon Execute = GREY, Refresh = GREY, Diff = GREY;
    }

    public static final class General {
        public static final Icon Error = dot(Color.RED), Warning = dot(Color.ORANGE), Information = dot(Color.BLUE),
                Settings = GREY, InspectionsEye = GREY;
    }

    public static final class Ide {
        public static final Icon External_link_arrow = GREY;
    }

    public static final class Nodes {
        public static final Icon Folder = GREY;
    }

    private static Icon dot(Color color) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(color);
                g.fillOval(x + 3, y + 3, 10, 10);
            }

            @Override
            public int getIconWidth() { return 16; }

            @Override
            public int getIconHeight() { return 16; }
        };
    }
}
