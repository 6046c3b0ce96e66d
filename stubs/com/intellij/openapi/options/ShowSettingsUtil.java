/*
 * Stand-in for the IntelliJ Platform's ShowSettingsUtil: a modal dialog holding a configurable
 * that plugin.xml declares, with OK, Apply and Cancel. OK and Apply call apply; a
 * ConfigurationException's message is shown and the dialog stays. A test gets the dialog's
 * content through setTestDialog instead, to fill it in and press its buttons in a person's place.
 */
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;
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

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the launcher declares an applicationConfigurable of plugin.xml. */
    public void register(Class<?> configurable) {
        declared.add(configurable);
    }

    /** Stand-in only: hands each dialog's content to a test instead of showing it. */
    public static void setTestDialog(Consumer<JComponent> answer) {
        person = answer;
    }

    public void showSettingsDialog(Project project, Class<? extends Configurable> type) {
        if (!declared.contains(type)) {
            System.out.println("No settings page " + type.getName() + " is declared.");
            return;
        }
        Configurable page;
        try {
            page = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JPanel dialog = new JPanel(new BorderLayout());
        JLabel problem = new JLabel();
        problem.setForeground(Color.RED);
        JPanel buttons = new JPanel();
        buttons.add(problem);
        buttons.add(button("OK", () -> {
            if (applied(page, problem)) close(dialog);
        }));
        buttons.add(button("Apply", () -> applied(page, problem)));
        buttons.add(button("Cancel", () -> close(dialog)));
        dialog.add(page.createComponent(), BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        if (person != null) {
            person.accept(dialog);
            return;
        }
        JDialog window = new JDialog((Frame) null, page.getDisplayName(), true);
        window.setContentPane(dialog);
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    private static boolean applied(Configurable page, JLabel problem) {
        try {
            page.apply();
            problem.setText("");
            return true;
        } catch (ConfigurationException e) {
            problem.setText(e.getMessage());
            return false;
        }
    }

    private static void close(JComponent dialog) {
        Window window = SwingUtilities.getWindowAncestor(dialog);
        if (window != null) window.dispose();
    }

    private static JButton button(String text, Runnable pressed) {
        JButton button = new JButton(text);
        button.addActionListener(e -> pressed.run());
        return button;
    }
}
