/*
 * Defines the actions a user triggers: signing in and out with an API key, refreshing, starting a
 * scan, opening the diagram in a browser and opening settings. Every action extends Base, which is
 * enabled only while a project is present. Most actions hand their work to the per-project
 * QuadelixService, which handles notifications, refreshing and the current repository context.
 * Network calls run off the event thread, on a pooled thread or in a background task. Where a
 * refresh is requested, the service is started with ensureStarted first.
 */
package com.quadelix.ide;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.quadelix.ide.core.QuadelixClient;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** All user-initiated actions. Links are opened with {@code BrowserUtil}. */
public final class Actions {

    private Actions() {}

    /**
     * Shared base class. DumbAware lets these actions run while the IDE is indexing, and each
     * subclass only adds text, icon and actionPerformed.
     */
    abstract static class Base extends AnAction implements DumbAware {
        Base(String text, String desc, Icon icon) {
            super(text, desc, icon);
        }

        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
            // BGT makes the platform call update on a background thread; update here reads only
            // the event's project, so it needs nothing from the event thread.
            return ActionUpdateThread.BGT;
        }

        @Override
        public void update(@NotNull AnActionEvent e) {
            // The action is shown but disabled when no project is open; the null checks inside the
            // actionPerformed bodies repeat this guard.
            e.getPresentation().setEnabled(e.getProject() != null);
        }
    }

    /** Sign in with an API key. */
    public static final class SignIn extends Base {
        public SignIn() {
            super("Sign In with an API Key…", "Connect this IDE to Quadelix with an API key",
                    AllIcons.Actions.Execute);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            Project project = e.getProject();
            if (project == null) return;
            // The address is read once here, so the dialog text and the request below use the same
            // server even if settings change meanwhile.
            String server = QuadelixSettings.get().getState().serverUrl;
            String key = Messages.showPasswordDialog(project,
                    "Paste a Quadelix API key. Create one in Quadelix under Admin, API keys"
                            + " (viewer is enough; operator also lets you start scans).\n"
                            + "Signing in to " + server + ".",
                    "Quadelix API Key", null);
            // Cancel returns null, and an empty or whitespace-only entry is ignored; neither shows
            // a message.
            if (key == null || key.isBlank()) return;
            // The prefix is checked on the trimmed text, so leading or trailing spaces do not
            // trigger the error dialog.
            if (!key.trim().startsWith("nxk_")) {
                Messages.showErrorDialog(project, "Quadelix API keys start with nxk_.", "Quadelix");
                return;
            }
            // The work moves to a pooled thread because me() makes a network request, which must
            // not block the event thread.
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                QuadelixService svc = QuadelixService.get(project);
                try {
                    // me() serves as the check: the key is stored only after it returns, so a key
                    // that fails with a QuadelixException is never saved.
                    QuadelixClient.Who who = new QuadelixClient(server, key).me();
                    QuadelixSettings.get().setApiKey(key);
                    svc.notify("Signed in as " + who.name() + " (" + who.role() + ").",
                            NotificationType.INFORMATION);
                    // ensureStarted runs before refresh(true), so the service is running when it
                    // is asked to read data with the new key.
                    svc.ensureStarted();
                    svc.refresh(true);
                } catch (QuadelixClient.QuadelixException ex) {
                    svc.notify(ex.getMessage(), NotificationType.ERROR);
                }
            });
        }
    }

    public static final class SignOut extends Base {
        public SignOut() {
            super("Sign Out", "Forget the Quadelix API key", null);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            Project project = e.getProject();
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                // The key is cleared on a pooled thread. With a project, a refresh follows so the
                // service sees the missing key; with no project, only the key is cleared.
                QuadelixSettings.get().setApiKey(null);
                if (project != null) QuadelixService.get(project).refresh(false);
            });
        }
    }

    public static final class Refresh extends Base {
        public Refresh() {
            super("Refresh", "Read drift and findings from Quadelix again", AllIcons.Actions.Refresh);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            if (e.getProject() == null) return;
            QuadelixService svc = QuadelixService.get(e.getProject());
            // Same order as after sign-in: start the service if needed, then refresh.
            svc.ensureStarted();
            svc.refresh(true);
        }
    }

    /** Scan now: the backend reads this repository and compares it with the cloud. */
    public static final class Scan extends Base {
        public Scan() {
            super("Scan This Repository Now",
                    "Ask Quadelix to read the repository and compare it with the cloud",
                    AllIcons.Actions.Execute);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            Project project = e.getProject();
            if (project == null) return;
            QuadelixService svc = QuadelixService.get(project);
            QuadelixClient.Context ctx = svc.context();
            // Without a context or a connection id there is nothing to scan, so the action only
            // refreshes and returns; the scan is not retried.
            if (ctx == null || ctx.connectionId() == null) {
                svc.refresh(true);
                return;
            }
            // The false argument makes the task non-cancellable, so the polling loop ends only on
            // success, when attempts run out, or on an error.
            new Task.Backgroundable(project, "Quadelix: scanning " + ctx.connectionName(), false) {
                @Override
                public void run(@NotNull ProgressIndicator indicator) {
                    try {
                        QuadelixClient client = svc.client();
                        String id = client.scan(ctx.connectionId());
                        // Poll until the scan succeeds or fails, a bounded wait (about 9 minutes).
                        for (int i = 0; i < 180; i++) {
                            Thread.sleep(3000);
                            String state = client.scanStatus(id);
                            if ("succeeded".equals(state)) break;
                            if ("failed".equals(state)) {
                                throw new QuadelixClient.QuadelixException(
                                        "The scan of " + ctx.connectionName() + " failed.", 200);
                            }
                        }
                        svc.refresh(true);
                    } catch (QuadelixClient.QuadelixException ex) {
                        svc.notify(ex.getMessage(), NotificationType.ERROR);
                    } catch (InterruptedException ex) {
                        // Restoring the interrupt flag keeps the interruption visible to the
                        // caller; no refresh happens on this path.
                        Thread.currentThread().interrupt();
                    }
                }
            }.queue();
        }
    }

    public static final class OpenDiagram extends Base {
        public OpenDiagram() {
            super("Open the Diagram in Quadelix", "Open this repository's diagram in the browser",
                    AllIcons.Ide.External_link_arrow);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            if (e.getProject() == null) return;
            QuadelixClient.Context ctx = QuadelixService.get(e.getProject()).context();
            // Values from links() are cast to String. A missing context or a missing diagram entry
            // falls back to a link built from the configured address.
            String link = ctx != null ? (String) ctx.links().get("diagram") : null;
            // Trailing slashes are stripped before appending, so an address ending in two slashes
            // still yields exactly one slash before #diagram.
            BrowserUtil.browse(link != null ? link
                    : QuadelixSettings.get().getState().serverUrl.replaceAll("/+$", "") + "/#diagram");
        }
    }

    public static final class OpenSettings extends Base {
        public OpenSettings() {
            super("Settings…", "Quadelix address, severity and refresh", AllIcons.General.Settings);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            // Opens the settings page backed by QuadelixConfigurable for the event's project.
            ShowSettingsUtil.getInstance().showSettingsDialog(e.getProject(), QuadelixConfigurable.class);
        }
    }
}
