/*
 * Stand-in for the IntelliJ Platform's ShowSettingsUtil: a modal dialog of a settings page that
 * plugin.xml declares; OK and Apply call apply, and a ConfigurationException's message is shown.
 */
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class ShowSettingsUtil {
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();
    private static volatile Consumer<JComponent> person;
    private final Set<Class<?>> declared = ConcurrentHashMap.newKeySet();

    public static ShowSettingsUtil getInstance() { return INSTANCE; }

    /** Stand-in only: the launcher declares an applicationConfigurable of plugin.xml. */
    public void register(Class<?> configurable) { declared.add(configurable); }

    /** Stand-in only: hands the dialog to a test, to fill in and press its buttons in a person's place. */
    public static void setTestDialog(Consumer<JComponent> answer) { person = answer; }

    public void showSettingsDialog(Project project, Class<? extends Configurable> type) {
        if (!declared.contains(type)) throw new IllegalArgumentException(type + " is not declared in plugin.xml");
        Configurable page;
        try {
            page = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JPanel dialog = new JPanel(new BorderLayout()), buttons = new JPanel();
        JLabel problem = new JLabel();
        buttons.add(problem);
        for (String name : new String[]{"OK", "Apply", "Cancel"}) {
            JButton button = new JButton(name);
            button.addActionListener(e -> {
                try {
                    if (!name.equals("Cancel")) page.apply();
                    problem.setText("");
                    Window window = SwingUtilities.getWindowAncestor(dialog);
                    if (!name.equals("Apply") && window != null) window.dispose();
                } catch (ConfigurationException ex) {
                    problem.setText(ex.getMessage());
                }
            });
            buttons.add(button);
        }
        dialog.add(page.createComponent());
        dialog.add(buttons, BorderLayout.SOUTH);
        if (person != null) {
            person.accept(dialog);
            return;
        }
        JDialog window = new JDialog((Frame) null, page.getDisplayName(), true);
        window.setContentPane(dialog);
        window.pack();
        window.setVisible(true);
    }
}
