/*
 * Stand-in for the IntelliJ Platform's ActionToolbar: a row of buttons, one per action, separators
 * kept. A button runs its action in the project of the tool window that holds the target.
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

    ActionToolbar(ActionGroup group) {
        bar.setFloatable(false);
        for (AnAction action : group.children) {
            if (action == null) {
                bar.addSeparator();
                continue;
            }
            JButton button = action.icon != null ? new JButton(action.icon) : new JButton(action.text);
            button.setToolTipText(action.text);
            button.addActionListener(e -> {
                Component c = target;
                while (c != null && !(c instanceof JComponent j && j.getClientProperty(Project.class) != null)) c = c.getParent();
                ActionManager.getInstance().perform(action, c == null ? null : (Project) ((JComponent) c).getClientProperty(Project.class));
            });
            bar.add(button);
        }
    }

    public void setTargetComponent(JComponent target) { this.target = target; }

    public JComponent getComponent() { return bar; }
}
