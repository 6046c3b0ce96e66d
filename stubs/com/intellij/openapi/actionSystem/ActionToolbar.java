/*
 * Stand-in for the IntelliJ Platform's ActionToolbar: a row of buttons, one per action, separators
 * kept. A button runs its action in the project of the target component's tool window.
 */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public final class ActionToolbar {

    private final JToolBar bar = new JToolBar();
    private JComponent target;

    ActionToolbar(ActionGroup group, boolean horizontal) {
        bar.setOrientation(horizontal ? JToolBar.HORIZONTAL : JToolBar.VERTICAL);
        bar.setFloatable(false);
        for (AnAction action : group.children) {
            if (action == null) {
                bar.addSeparator();
                continue;
            }
            JButton button = action.icon != null ? new JButton(action.icon) : new JButton(action.text);
            button.setToolTipText(action.text);
            button.addActionListener(e -> ActionManager.getInstance().perform(action, project()));
            bar.add(button);
        }
    }

    public void setTargetComponent(JComponent target) {
        this.target = target;
    }

    public JComponent getComponent() {
        return bar;
    }

    /** The project that the tool window holding the target marks itself with. */
    private Project project() {
        for (Component c = target; c != null; c = c.getParent()) {
            if (c instanceof JComponent j && j.getClientProperty(Project.class) instanceof Project p) return p;
        }
        return null;
    }
}
