/*
 * Keeps one project's view of the Quadelix server and decides when to fetch it. ensureStarted arms a
 * timer and the first load, and every refresh hands load to a pooled thread. load checks the
 * stored key, then looks for a git remote under the project base path, then asks the client for a
 * context, writing status, repo, context and error as volatile fields that any thread can read.
 * After each step it calls changed, which moves to the UI thread to reapply highlighting and run
 * every registered listener. dispose cancels the timer and drops the listeners.
 */
package com.quadelix.ide;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.quadelix.ide.core.GitRemote;
import com.quadelix.ide.core.QuadelixClient;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns the state of the Quadelix tool window for one project.
 *
 * <p>This class decides <em>when</em> to ask the server: on open, on the refresh button, and
 * on a timer.</p>
 */
@Service(Service.Level.PROJECT)
public final class QuadelixService implements Disposable {

    /**
     * LOADING is the initial status, so a panel built before the first load finishes shows the
     * loading line.
     */
    public enum Status { SIGNED_OUT, NO_REPOSITORY, LOADING, READY, ERROR }

    private final Project project;
    /**
     * Copy-on-write lets changed iterate on the UI thread while onChange adds a listener or a
     * disposer removes one from another thread.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    /**
     * Makes ensureStarted take effect once per service, so opening the tool window again starts no
     * second timer.
     */
    private final AtomicBoolean started = new AtomicBoolean();

    /**
     * Written on pooled threads by load and read on the UI thread, hence volatile; null unless the
     * last load got a response from the server.
     */
    private volatile QuadelixClient.Context context;
    private volatile GitRemote.Repo repo;
    private volatile Status status = Status.LOADING;
    private volatile String error;
    /**
     * Touched only inside the synchronized schedule and dispose; null when the interval is zero or
     * less.
     */
    private ScheduledFuture<?> timer;

    public QuadelixService(Project project) {
        this.project = project;
    }

    public static QuadelixService get(Project project) {
        return project.getService(QuadelixService.class);
    }

    public QuadelixClient.Context context() { return context; }
    public GitRemote.Repo repo() { return repo; }
    public Status status() { return status; }
    public String error() { return error; }

    /**
     * The listener lives until parent is disposed; the tool window passes its content, so closing
     * the tab unregisters that panel's rebuild.
     */
    public void onChange(Runnable listener, Disposable parent) {
        listeners.add(listener);
        Disposer.register(parent, () -> listeners.remove(listener));
    }

    /** Starts the timer and the first load, once. */
    public void ensureStarted() {
        if (!started.compareAndSet(false, true)) return;
        schedule();
        refresh(false);
    }

    /** (Re)starts the refresh timer with the interval from the settings. */
    public synchronized void schedule() {
        // Cancelling without interrupting lets a refresh already running finish. The new timer
        // reads the current settings, so calling this again applies a changed interval.
        if (timer != null) timer.cancel(false);

        // With 10, the first timed refresh comes after ten minutes and each later one ten minutes
        // after the previous finishes; 0 or less leaves no timer.
        int minutes = QuadelixSettings.get().getState().refreshMinutes;
        timer = minutes > 0
                ? AppExecutorUtil.getAppScheduledExecutorService()
                        .scheduleWithFixedDelay(() -> refresh(false), minutes, minutes, TimeUnit.MINUTES)
                : null;
    }

    /**
     * Builds a new client on each call from the current settings, so a changed URL or key takes
     * effect on the next load.
     */
    public QuadelixClient client() throws QuadelixClient.QuadelixException {
        return new QuadelixClient(QuadelixSettings.get().getState().serverUrl,
                QuadelixSettings.get().apiKey());
    }

    /**
     * @param userAsked true when the user asked for it; then errors and server messages are
     *                  shown. Background refreshes only report a rejected key (401).
     */
    public void refresh(boolean userAsked) {
        // load does disk and network I/O, so it never runs on the caller's thread.
        ApplicationManager.getApplication().executeOnPooledThread(() -> load(userAsked));
    }

    private void load(boolean userAsked) {
        // Covers a project closed between the request and the pooled thread picking it up.
        if (project.isDisposed()) return;

        QuadelixSettings s = QuadelixSettings.get();
        // Without a key, the repository lookup and the network call are both skipped.
        if (s.apiKey() == null) {
            status = Status.SIGNED_OUT;
            context = null;
            changed();
            return;
        }

        // Read from disk, on a pooled thread - never on the EDT.
        var basePath = project.getBasePath();
        GitRemote.Repo found = basePath == null ? null : GitRemote.find(new File(basePath));
        // Stored before the null check, so the panel's open sees null once no repository is found.
        repo = found;

        if (found == null) {
            status = Status.NO_REPOSITORY;
            context = null;
            changed();
            if (userAsked) {
                notify("Open a project that is a git repository with a remote.",
                        NotificationType.INFORMATION);
            }
            return;
        }

        // Publishing LOADING before the request lets the panel show progress while the call is in
        // flight.
        status = Status.LOADING;
        changed();

        try {
            context = client().context(found.remote(), found.branch(), s.getState().minimumSeverity);
            status = Status.READY;
            // error keeps the last failure's message until a later successful load clears it.
            error = null;

            if (userAsked && context.message() != null) {
                notify(context.message(), NotificationType.INFORMATION);
            }
        } catch (QuadelixClient.QuadelixException e) {
            status = Status.ERROR;
            context = null;
            error = e.getMessage();
            // Background failures stay quiet unless the key was rejected.
            if (userAsked || e.status == 401) {
                notify(e.getMessage(), NotificationType.ERROR);
            }
        }
        // Runs after both success and failure, so the panel always leaves the loading line.
        changed();
    }

    private void changed() {
        // Highlighting and Swing listeners need the UI thread; the disposed check skips work for a
        // project closed while the event was queued.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (project.isDisposed()) return;
            Highlighter.applyAll(project);
            for (Runnable listener : listeners) listener.run();
        });
    }

    public void notify(String text, NotificationType kind) {
        NotificationGroupManager.getInstance()
                .getNotificationGroup("Quadelix")
                .createNotification("Quadelix", text, kind)
                .notify(project);
    }

    @Override
    public synchronized void dispose() {
        if (timer != null) timer.cancel(false);
        // Clearing also drops listeners whose parent has not been disposed yet.
        listeners.clear();
    }
}
