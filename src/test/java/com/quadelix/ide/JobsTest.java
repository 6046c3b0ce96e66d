/*
 * A test for each job, run as a user runs it in the stand-in IDE, which loads the plugin from
 * plugin.xml, against the server replacement, on a checkout made here.
 */
package com.quadelix.ide;

import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.quadelix.server.QuadelixServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the plugin end to end the way a user does: each test opens a folder through Main.open,
 * presses Tools menu items, tool-window buttons or settings dialogs, then polls with until until
 * the tree rows, editor highlighters or printed output show the result. The HTTP server, the
 * checkouts and OUT, which captures System.out, are made once in start and shared by every test.
 * signedIn resets the settings, the address and the operator key, and clears OUT before each test,
 * so every test begins signed in. close shuts the IDE and clears both test dialogs so that an
 * answer queued by one test is not used by the next. Reads of Swing state go through edt, which
 * runs them on the Swing thread.
 */
class JobsTest {
    /**
     * The two API keys in the server's data: the sign-in and settings tests show that the first
     * belongs to an operator and the second to a viewer.
     */
    static final String OPERATOR = "nxk_operator_c28e44", VIEWER = "nxk_viewer_7f3a91";
    /**
     * The first tree row once the checkout's connection has loaded; ready waits for it.
     */
    static final String HEADER = "shop-infra  against AWS 123456789012 eu-west-1";
    /**
     * Collects everything printed, including BrowserUtil's "browse:" lines and the "[ERROR]" and
     * "[INFORMATION]" lines that the tests search for.
     */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * repo and other are checkouts with an origin remote on branch main, and the server connects
     * only repo's remote; plain has no .git, so it is no repository.
     */
    static Path data, repo, other, plain;
    static String address;
    Main ide;

    @BeforeAll
    static void start(@TempDir Path tmp) throws IOException {
        // Set before the IDE starts, so the settings it saves go under the temporary folder and
        // restarts in settingsAndKeySurviveARestart read them from there.
        System.setProperty("idea.config.path", tmp.resolve("config").toString());
        // Autoflush makes each println reach OUT at once, so until sees it without delay.
        System.setOut(new PrintStream(OUT, true));
        // The tests run against a copy of the data file; port 0 lets the system pick a free port,
        // which is read back from the server's address.
        data = Files.copy(Path.of("stubs/quadelix-data.json"), tmp.resolve("data.json"));
        address = "http://127.0.0.1:" + QuadelixServer.start(0, data).getAddress().getPort();
        repo = git(tmp.resolve("shop-infra"), "git@git.example.com:acme/shop-infra.git");
        // Six one-letter lines, so line n starts at offset 2(n-1): main.tf:1, :3 and :5 start at
        // offsets 0, 4 and 8, as the underline test expects.
        Files.writeString(repo.resolve("main.tf"), "a\nb\nc\nd\ne\nf\n");
        other = git(tmp.resolve("other"), "https://git.example.com/acme/other.git");
        plain = Files.createDirectories(tmp.resolve("plain"));
    }

    /**
     * Writes only what GitRemote.find reads: a config with one origin url, and a HEAD on main.
     */
    static Path git(Path folder, String remote) throws IOException {
        Files.createDirectories(folder.resolve(".git"));
        Files.writeString(folder.resolve(".git/config"), "[remote \"origin\"]\n\turl = " + remote + "\n");
        Files.writeString(folder.resolve(".git/HEAD"), "ref: refs/heads/main\n");
        return folder;
    }

    @BeforeEach
    void signedIn() {
        // A fresh State brings every setting back to its default, so severity, view or interval
        // changes made by one test do not carry into the next.
        QuadelixSettings.get().loadState(new QuadelixSettings.State());
        state().serverUrl = address;
        key(OPERATOR);
        // Cleared last so that no earlier output can satisfy an until in this test.
        OUT.reset();
    }

    @AfterEach
    void close() {
        if (ide != null) ide.close();
        Messages.setTestDialog(null);
        ShowSettingsUtil.setTestDialog(null);
    }

    @Test
    void signInChecksTheKeyWithTheServerBeforeStoringItThenLoads() {
        // Starts signed out, so the sign-in row and the menu's Sign In are what the user sees.
        key(null);
        open(repo);
        // Cancel does nothing; a key without nxk_ gets the error dialog; the server refuses an unknown one.
        List<String> dialogs = new ArrayList<>();
        // Cancel, a key without the prefix, and a key the server does not know; the four messages
        // recorded are three prompts plus the prefix error, which comes right after the second
        // prompt, at index 2.
        for (String typed : new String[]{null, "abc_123", "nxk_unknown"}) {
            // add always returns true, so the dialog records the message and then answers typed.
            Messages.setTestDialog(message -> dialogs.add(message) ? typed : null);
            menu("Sign In");
        }
        // The unknown key is refused only after a request, so the test waits for the printed error
        // before counting the dialogs.
        until(() -> out().contains("[ERROR] Quadelix: Quadelix does not know this API key."));
        assertEquals(4, dialogs.size());
        assertEquals("Quadelix API keys start with nxk_.", dialogs.get(2));
        assertNull(key());
        // The answer has a leading space and a trailing newline; the assertion at the end shows
        // that the stored key is trimmed.
        Messages.setTestDialog(message -> " " + OPERATOR + "\n");
        // This time sign-in goes through the tool window's button, found by its tooltip and not by
        // its text.
        find(ide.toolWindows.get("Quadelix").getComponent(), AbstractButton.class).stream()
                .filter(b -> b.getToolTipText().startsWith("Sign In")).findFirst().orElseThrow().doClick();
        until(() -> rows().get(0).equals(HEADER));
        assertTrue(out().contains("[INFORMATION] Quadelix: Signed in as Otto Operator (operator).\n"));
        assertEquals(OPERATOR, key());
    }

    @Test
    void signOutForgetsTheKey() {
        ready();
        menu("Sign Out");
        until(() -> rows().get(0).startsWith("Sign in with a Quadelix API key"));
        assertNull(key());
    }

    @Test
    void toolWindowListsTheConnectionTheMessageAndBothGroups() {
        ready();
        assertTrue(rows().get(1).startsWith("Last scanned "));
        // Rows 2 to 7 hold the findings group, then the drift group, each headed by its count,
        // each problem shown as title, file and line.
        assertEquals(List.of("Findings  2", "Bucket is public  main.tf:5", "Unused elastic IP  main.tf:1", "Drift  2",
                "Bucket versioning turned off in the console  main.tf:3", "Tag added outside the pipeline  network.tf:2"),
                rows().subList(2, 8));
        // A remote the server does not connect shows its message in row 0, and Open the Diagram
        // then browses the diagram without a connection id.
        open(other);
        until(() -> rows().get(0).startsWith("The repository https://git.example.com/acme/other.git is not connected"));
        menu("Open the Diagram");
        assertTrue(out().contains("browse: " + address + "/#diagram\n"));
        open(plain);
        until(() -> rows().equals(List.of("This project is not a git repository with a remote")));
    }

    @Test
    void refreshShowsMessagesAndAFailedLoadLeavesNoContext() {
        // With no repository, Refresh only notifies, because there is nothing to load.
        open(plain);
        menu("Refresh");
        until(() -> out().contains("[INFORMATION] Quadelix: Open a project that is a git repository with a remote."));
        // Two trailing slashes in the saved address still load, because the address is normalized
        // before requests are made.
        state().serverUrl = address + "//";
        ready();
        Editor main = editor(0);
        String scanned = rows().get(1);
        menu("Refresh");
        // Refresh with a context notifies the same "Last scanned" text that row 1 shows.
        until(() -> out().contains("[INFORMATION] Quadelix: " + scanned));
        assertEquals(3, marks(main).length);
        // A revoked key makes the load fail: row 0 and a notification show the server's words, and
        // the marks from the earlier context are removed.
        key("nxk_revoked");
        menu("Refresh");
        until(() -> rows().get(0).startsWith("Could not load from Quadelix  Quadelix does not know this API key."));
        assertTrue(out().contains("[ERROR] Quadelix: Quadelix does not know this API key."));
        assertEquals(0, marks(main).length);
        // Without a context the diagram address has no connection id.
        menu("Open the Diagram");
        assertTrue(out().contains("browse: " + address + "/#diagram\n"));
        // With no context Scan only refreshes: no scan reads the connection again.
        key(OPERATOR);
        menu("Scan");
        until(() -> rows().get(0).equals(HEADER));
        assertEquals(scanned, rows().get(1));
    }

    @Test
    void timerRefreshesEveryIntervalAndApplyReschedulesIt() {
        ready();
        // The platform's scheduled executor queue holds the refresh timer: exactly one periodic
        // entry, more than 590 seconds from its next run.
        var timers = ((ScheduledThreadPoolExecutor) AppExecutorUtil.getAppScheduledExecutorService()).getQueue();
        var timer = (RunnableScheduledFuture<?>) timers.peek();
        assertEquals(1, timers.size());
        assertTrue(timer.isPeriodic() && timer.getDelay(TimeUnit.SECONDS) > 590);
        key(null);
        // Taken off the queue and run by hand, so the test does not wait the interval; signed out,
        // the run shows the sign-in row.
        timers.remove(timer);
        timer.run();
        until(() -> rows().get(0).startsWith("Sign in with a Quadelix API key"));
        ShowSettingsUtil.setTestDialog(dialog -> {
            // An interval of 0, applied with OK, cancels the timer, so the queue empties.
            find(dialog, JSpinner.class).get(0).setValue(0);
            button(dialog, "OK").doClick();
        });
        menu("Settings");
        until(timers::isEmpty);
    }

    @Test
    void scanReadsTheConnectionAgainThenRefreshesAndRefusesAViewer(@TempDir Path tmp) throws IOException {
        // A private server over its own copy of the data, so the edit below and the handler added
        // later touch no other test.
        Path own = Files.copy(data, tmp.resolve("data.json"));
        HttpServer server = QuadelixServer.start(0, own);
        state().serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        ready();
        // Renames a drift in the data; only a scan followed by a reload brings the new title into
        // the tree.
        Files.writeString(own, Files.readString(own).replace("Tag added", "Tag removed"));
        menu("Scan");
        until(() -> rows().contains("Tag removed outside the pipeline  network.tf:2"));
        key(VIEWER);
        menu("Scan");
        // The viewer is refused with the server's own text, shown unchanged.
        until(() -> out().contains("[ERROR] Quadelix: This is a viewer key: starting a scan needs an operator key."));
        key(OPERATOR);
        // Answers each status poll under /api/scans/ with failed; 19 is that body's length in
        // bytes.
        server.createContext("/api/scans/", x -> {
            x.sendResponseHeaders(200, 19);
            x.getResponseBody().write("{\"status\":\"failed\"}".getBytes());
            x.close();
        });
        menu("Scan");
        until(() -> out().contains("[ERROR] Quadelix: The scan of shop-infra failed."));
        server.stop(0);
    }

    @Test
    void openDiagramBrowsesTheContextsDiagram() {
        ready();
        menu("Open the Diagram");
        // With a context loaded, the diagram address carries the connection id.
        assertTrue(out().contains("browse: " + address + "/#diagram/conn-shop\n"));
    }

    @Test
    void settingsTestTheTypedKeyApplyTheFormAndRefuseABadAddress() {
        key(null);
        state().serverUrl = "";
        open(repo);
        ShowSettingsUtil.setTestDialog(dialog -> {
            // Padded and with a trailing slash; the assertion after the dialog shows the address
            // was saved normalized.
            find(dialog, JTextField.class).get(0).setText(" " + address + "/ ");
            find(dialog, JTextField.class).get(1).setText(VIEWER);
            // Nothing is saved yet, so Test Connection must use the key typed in the form; it
            // reports the viewer's role.
            button(dialog, "Test Connection").doClick();
            until(() -> labels(dialog).contains("Connected as Vera Viewer (viewer)."));
            // A minimum severity of warning and the first box (drift) off leave one finding and no
            // drift group after OK.
            find(dialog, JComboBox.class).get(0).setSelectedItem("warning");
            find(dialog, JCheckBox.class).get(0).setSelected(false);
            button(dialog, "OK").doClick();
        });
        menu("Settings");
        until(() -> rows().contains("Findings  1"));
        assertFalse(rows().toString().contains("Drift"));
        assertEquals(address, state().serverUrl);
        // An address that is not http is refused; with no key typed, the saved one stays.
        ShowSettingsUtil.setTestDialog(dialog -> {
            JTextField server = find(dialog, JTextField.class).get(0);
            // Apply with an ftp address shows normalize's message in the dialog rather than saving
            // it.
            server.setText("ftp://quadelix.example.com");
            button(dialog, "Apply").doClick();
            assertTrue(labels(dialog).contains("The Quadelix address must be an http or https address,"
                    + " such as https://quadelix.example.com: ftp://quadelix.example.com"));
            server.setText(address);
            // With the second box off as well, only row 0 and its message remain, and the key
            // field is left empty, so the saved viewer key stays.
            find(dialog, JCheckBox.class).get(1).setSelected(false);
            button(dialog, "OK").doClick();
        });
        menu("Settings");
        until(() -> rows().size() == 2);
        assertEquals(VIEWER, key());
    }

    @Test
    void settingsAndKeySurviveARestart() {
        state().minimumSeverity = "error";
        state().showDrift = false;
        state().refreshMinutes = 3;
        // Exiting saves the state; the values read back afterwards, and the key from the
        // credential store, show what survives the restart.
        ApplicationManager.getApplication().exit();
        assertEquals(List.of(address, "error", false, 3),
                List.of(state().serverUrl, state().minimumSeverity, state().showDrift, state().refreshMinutes));
        assertEquals(OPERATOR, key());
    }

    @Test
    void underlinesMarkProblemLinesBySeverityWithAGutterIconThatOpensTheProblem() {
        ready();
        Editor main = editor(0);
        assertEquals(List.of(0, 4, 8), Arrays.stream(marks(main)).map(RangeHighlighter::getStartOffset).sorted().toList());
        RangeHighlighter drift = Arrays.stream(marks(main)).filter(h -> h.getStartOffset() == 4).findFirst().orElseThrow();
        assertEquals(5, drift.getEndOffset());
        assertEquals(new Color(0xE53434), drift.getTextAttributes().getEffectColor());
        assertEquals("Quadelix: aws_s3_bucket.assets: versioning is Suspended in the cloud, Enabled here."
                + " (click to open in Quadelix)", drift.getGutterIconRenderer().getTooltipText());
        // The gutter icon's click action browses the drift by its index within the drift list.
        ActionManager.getInstance().perform(drift.getGutterIconRenderer().getClickAction(), ide.project);
        assertTrue(out().contains("browse: " + address + "/#connection/conn-shop/drift/0\n"));
        // The marks follow the view options at the next load.
        state().showDrift = false;
        menu("Refresh");
        // With drift hidden, the reload keeps only the two finding marks.
        until(() -> marks(main).length == 2);
    }

    @Test
    void doubleClickOpensTheProblemsFileAtItsLineOrElseItsUrl() throws Exception {
        ready();
        JTree tree = tree();
        // Row 3 is the finding at main.tf:5, opened at that line; row 7 is the drift in
        // network.tf, which the checkout lacks, so its url is browsed instead.
        for (int row : new int[]{3, 7}) {
            edt(() -> {
                Rectangle at = tree.getRowBounds(row);
                // A MOUSE_CLICKED event with clickCount 2 just inside the row's bounds is the
                // double-click the tree reacts to.
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, at.x + 2, at.y + 2, 2, false));
                return null;
            });
        }
        JTextArea main = editor(null).getContentComponent();
        assertEquals(4, main.getLineOfOffset(main.getCaretPosition()));
        assertTrue(out().contains("browse: " + address + "/#connection/conn-shop/drift/1\n"));
    }

    void ready() {
        open(repo);
        // Eight rows with the header means the whole context is drawn, not just a loading or
        // sign-in row.
        until(() -> rows().size() == 8 && rows().get(0).equals(HEADER));
    }

    void open(Path folder) {
        if (ide != null) ide.close();
        // The IDE is built on the Swing thread, as the platform's UI requires.
        ide = edt(() -> Main.open(folder.toFile()));
    }

    /** Presses the item of Tools, Quadelix whose text starts so. */
    void menu(String text) {
        // Every item whose text starts with text is clicked, not only the first.
        for (Component item : ide.toolsGroup.getMenuComponents()) {
            if (((JMenuItem) item).getText().startsWith(text)) ((JMenuItem) item).doClick();
        }
    }

    /** The tool window's rows as its renderer draws them. */
    List<String> rows() {
        return edt(() -> {
            JTree tree = tree();
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < tree.getRowCount(); i++) {
                // The renderer's label text is what the user sees, unlike the nodes' own toString.
                rows.add(((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
                        tree.getPathForRow(i).getLastPathComponent(), false, true, false, i, false)).getText());
            }
            return rows;
        });
    }

    /**
     * The first JTree anywhere under the tool window's component, searched depth first.
     */
    JTree tree() { return find(ide.toolWindows.get("Quadelix").getComponent(), JTree.class).get(0); }

    /** The editor last opened: main.tf of the checkout, at the line unless it is null. */
    Editor editor(Integer line) {
        return edt(() -> {
            if (line != null) {
                // Navigating opens or focuses main.tf; the editor wanted is then the last one
                // created.
                new OpenFileDescriptor(ide.project, LocalFileSystem.getInstance().findFileByIoFile(repo.resolve("main.tf").toFile()),
                        line, 0).navigate(false);
            }
            Editor[] all = EditorFactory.getInstance().getAllEditors();
            return all[all.length - 1];
        });
    }

    static RangeHighlighter[] marks(Editor editor) { return editor.getMarkupModel().getAllHighlighters(); }

    static QuadelixSettings.State state() { return QuadelixSettings.get().getState(); }

    static String key() { return QuadelixSettings.get().apiKey(); }

    static void key(String key) { QuadelixSettings.get().setApiKey(key); }

    static String out() { return OUT.toString(StandardCharsets.UTF_8); }

    static AbstractButton button(JComponent dialog, String text) {
        return find(dialog, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    static List<String> labels(JComponent dialog) { return find(dialog, JLabel.class).stream().map(JLabel::getText).toList(); }

    /**
     * Depth-first and including root itself, so list order follows the component tree and the
     * index-based lookups above rely on it.
     */
    static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof Container c) for (Component child : c.getComponents()) found.addAll(find(child, type));
        return found;
    }

    /** Waits as a person would until it shows. */
    static void until(BooleanSupplier shown) {
        // Gives up after 20 seconds, polling every 50 milliseconds.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!shown.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "not shown in time");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test rather than returning as if the condition had
                // shown.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Queues the task on the Swing thread and blocks until it is done, so it must not be called
     * from that thread: get would then wait for a task queued behind itself.
     */
    static <T> T edt(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeLater(future);
        try {
            return future.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
