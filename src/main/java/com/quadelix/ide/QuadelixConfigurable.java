/*
 * Provides the settings page. createComponent builds the form and fills it through reset;
 * isModified compares the form with the stored state; apply validates the address and writes the
 * state back. The API key is never shown: the field stays empty, and only a non-blank entry
 * replaces the saved key. Test Connection checks the address and key in the form without saving
 * them. After apply, every open project's service is rescheduled and refreshed so the new settings
 * take effect.
 */
package com.quadelix.ide;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import com.quadelix.ide.core.QuadelixClient;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jetbrains.annotations.Nls;

/** Settings: server, API key and display options. */
public final class QuadelixConfigurable implements Configurable {

    /**
     * Form controls created in createComponent. The other methods dereference these fields, so
     * they assume it has already run.
     */
    private JBTextField server;
    private JBPasswordField key;
    private ComboBox<String> severity;
    private JBCheckBox drift;
    private JBCheckBox findings;
    private JSpinner minutes;
    private JBLabel result;

    @Override
    public @Nls String getDisplayName() {
        return "Quadelix";
    }

    @Override
    public JComponent createComponent() {
        server = new JBTextField();
        key = new JBPasswordField();
        key.getEmptyText().setText("Leave empty to keep the saved key");
        // These strings are compared with minimumSeverity using equals, so they must match the
        // stored values exactly.
        severity = new ComboBox<>(new String[]{"error", "warning", "info"});
        drift = new JBCheckBox("Show drift (changed outside the pipeline, or declared but not deployed)");
        findings = new JBCheckBox("Show findings (waste, exposure and security, with NIST 800-53 controls)");
        // Range 0 to 1440 in steps of 1; the starting value of 10 is replaced at once when reset
        // runs below.
        minutes = new JSpinner(new SpinnerNumberModel(10, 0, 1440, 1));
        result = new JBLabel();

        var test = new JButton("Test Connection");
        test.addActionListener(e -> testConnection());

        var testRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        testRow.add(test);
        testRow.add(new JBLabel("  "));
        testRow.add(result);

        // reset must come after every field is created, since it writes into all of them,
        // including result.
        reset();
        return FormBuilder.createFormBuilder()
                .addLabeledComponent("Quadelix address:", server)
                .addTooltip("https://app.service.example, or your own address for a self-hosted Quadelix")
                .addLabeledComponent("API key:", key)
                .addTooltip("Admin, API keys in Quadelix. Viewer is enough; operator also lets you start scans. Kept in the IDE password safe.")
                .addComponent(testRow)
                .addSeparator()
                .addLabeledComponent("Show problems at or above:", severity)
                .addComponent(drift)
                .addComponent(findings)
                .addLabeledComponent("Refresh every (minutes, 0 = only on demand):", minutes)
                .addComponentFillVertically(new JPanel(), 0)
                .getPanel();
    }

    private void testConnection() {
        // Form values are read here on the event thread, before the pooled thread starts, so the
        // check uses what was on screen when the button was pressed.
        String url = server.getText();
        String typed = new String(key.getPassword());
        result.setText("Checking…");
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            String text;
            try {
                // A blank field means the saved key is tested; if none is saved, the user is asked
                // to enter one and no request is made.
                String k = typed.isBlank() ? QuadelixSettings.get().apiKey() : typed;
                if (k == null) {
                    text = "Enter an API key first.";
                } else {
                    QuadelixClient.Who who = new QuadelixClient(url, k).me();
                    text = "Connected as " + who.name() + " (" + who.role() + ").";
                }
            } catch (QuadelixClient.QuadelixException ex) {
                text = ex.getMessage();
            }
            // Copied into an effectively final local so the lambda below can capture it.
            String shown = text;
            // ModalityState.any lets the label update while the modal settings dialog is still
            // open.
            ApplicationManager.getApplication().invokeLater(
                    () -> result.setText(shown), ModalityState.any());
        });
    }

    @Override
    public boolean isModified() {
        QuadelixSettings.State s = QuadelixSettings.get().getState();
        // Any typed key counts as a change, so Apply stays enabled until the key field is empty
        // again.
        return !server.getText().trim().equals(s.serverUrl)
                || key.getPassword().length > 0
                || !s.minimumSeverity.equals(severity.getSelectedItem())
                || drift.isSelected() != s.showDrift
                || findings.isSelected() != s.showFindings
                || (Integer) minutes.getValue() != s.refreshMinutes;
    }

    @Override
    public void apply() throws ConfigurationException {
        try {
            // normalize is called only to validate. An invalid address is rethrown as
            // ConfigurationException, so the dialog shows the message and nothing below is saved.
            QuadelixClient.normalize(server.getText());
        } catch (QuadelixClient.QuadelixException e) {
            throw new ConfigurationException(e.getMessage());
        }
        QuadelixSettings.State s = QuadelixSettings.get().getState();
        // Stored trimmed and without trailing slashes, so a value ending in a slash and a space
        // loses both; OpenDiagram strips slashes the same way when building its fallback link.
        s.serverUrl = server.getText().trim().replaceAll("/+$", "");
        s.minimumSeverity = String.valueOf(severity.getSelectedItem());
        s.showDrift = drift.isSelected();
        s.showFindings = findings.isSelected();
        s.refreshMinutes = (Integer) minutes.getValue();
        String typed = new String(key.getPassword());
        // The typed key is copied out and the field cleared at once, so isModified no longer
        // reports it as a pending change.
        key.setText("");
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            // A blank entry keeps the saved key. Storing the key and refreshing run on a pooled
            // thread, so apply returns without waiting for them.
            if (!typed.isBlank()) QuadelixSettings.get().setApiKey(typed);
            // Every open project is rescheduled, because these settings come from one shared
            // QuadelixSettings instance rather than from a project.
            for (Project p : ProjectManager.getInstance().getOpenProjects()) {
                QuadelixService svc = QuadelixService.get(p);
                svc.schedule();
                svc.refresh(false);
            }
        });
    }

    @Override
    public void reset() {
        QuadelixSettings.State s = QuadelixSettings.get().getState();
        server.setText(s.serverUrl);
        // The key field is always cleared; the saved key is never loaded into the form.
        key.setText("");
        severity.setSelectedItem(s.minimumSeverity);
        drift.setSelected(s.showDrift);
        findings.setSelected(s.showFindings);
        minutes.setValue(s.refreshMinutes);
        // Clears any earlier Test Connection message.
        result.setText("");
    }
}
