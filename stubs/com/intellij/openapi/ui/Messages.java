/*
 * Stand-in for the IntelliJ Platform's Messages: Swing dialogs. A test answers them in a person's
 * place through setTestDialog, having no display.
 */
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.util.function.UnaryOperator;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public final class Messages {
    private static volatile UnaryOperator<String> person;

    /** Stand-in only: answers each dialog's message as a person would; null shows the dialogs. */
    public static void setTestDialog(UnaryOperator<String> answer) { person = answer; }

    /** What was typed, or null on Cancel. */
    public static String showPasswordDialog(Project project, String message, String title, Icon icon) {
        if (person != null) return person.apply(message);
        JPasswordField field = new JPasswordField(30);
        return JOptionPane.showConfirmDialog(null, new Object[]{message, field}, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, icon) == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
    }

    public static void showErrorDialog(Project project, String message, String title) {
        if (person != null) person.apply(message);
        else JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
