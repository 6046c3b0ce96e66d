/*
 * Builds the Quadelix tab when the platform creates the tool window. A tree panel is added as
 * content, its rebuild is registered as a service listener tied to that content, the service is
 * started once, and the tree is drawn from whatever state exists now. rebuild turns the service
 * status into a single note row, or, when the context is ready, into a connection header, an
 * optional message, and Findings and Drift groups of problem rows. A custom renderer draws
 * problems and notes differently, and a double-click opens a problem in the editor or the browser.
 */
package com.quadelix.ide;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.treeStructure.Tree;
import com.quadelix.ide.core.GitRemote;
import com.quadelix.ide.core.QuadelixClient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

/**
 * The “Quadelix” tool-window tab: the current repository's findings and drift, grouped, with the
 * actions that drive them in the toolbar.
 */
public final class QuadelixToolWindow implements ToolWindowFactory, DumbAware {

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        var panel = new Panel(project);
        Content content = ContentFactory.getInstance().createContent(panel, "", false);
        toolWindow.getContentManager().addContent(content);

        QuadelixService service = QuadelixService.get(project);
        // Tying the listener to the content removes it when the tab closes, so the service stops
        // rebuilding a panel that is gone.
        service.onChange(panel::rebuild, content);
        // Starting queues the load on a pooled thread; the rebuild below draws the current status
        // straight away, LOADING on first open.
        service.ensureStarted();
        panel.rebuild();
    }

    /** A node that isn't a problem: a group header, a status line, an instruction. */
    private record Note(String text, String detail, Icon icon) {
    }

    /**
     * One instance per tab; its methods run on the UI thread, called from the constructor, mouse
     * events and the service's changed.
     */
    private static final class Panel extends SimpleToolWindowPanel {

        private final Project project;
        /**
         * The root itself is hidden; its children are the visible top-level rows, and every
         * rebuild replaces all of them.
         */
        private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        private final DefaultTreeModel model = new DefaultTreeModel(root);
        private final Tree tree = new Tree(model);

        Panel(Project project) {
            super(true, true);
            this.project = project;

            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            tree.setCellRenderer(new ColoredTreeCellRenderer() {
                @Override
                public void customizeCellRenderer(@NotNull JTree t, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row, boolean focus) {
                    // Every node holds either a Problem or a Note; any other user object renders
                    // as an empty row.
                    Object o = ((DefaultMutableTreeNode) value).getUserObject();
                    if (o instanceof QuadelixClient.Problem p) {
                        setIcon(Highlighter.icon(p.severity()));
                        append(p.title());
                        if (p.file() != null) {
                            append("  " + p.file() + ":" + p.line(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
                        }
                        setToolTipText(p.message());
                    } else if (o instanceof Note n) {
                        if (n.icon() != null) setIcon(n.icon());
                        append(n.text(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
                        if (n.detail() != null) {
                            append("  " + n.detail(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
                        }
                    }
                }
            });

            // Double-click opens the problem's file, or its URL when the file isn't found locally.
            tree.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() != 2) return;
                    // A click on empty space gives no path and is ignored; note and group rows are
                    // ignored by the instanceof check below.
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (path == null) return;
                    Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                    if (o instanceof QuadelixClient.Problem p) open(p);
                }
            });

            DefaultActionGroup actions = new DefaultActionGroup();
            actions.add(new Actions.Refresh());
            actions.add(new Actions.Scan());
            actions.add(new Actions.OpenDiagram());
            actions.addSeparator();
            actions.add(new Actions.SignIn());
            actions.add(new Actions.OpenSettings());

            ActionToolbar bar = ActionManager.getInstance()
                    .createActionToolbar("QuadelixToolWindow", actions, true);
            // Lets the toolbar's actions take their context from this panel.
            bar.setTargetComponent(this);
            setToolbar(bar.getComponent());
            setContent(new JBScrollPane(tree));
        }

        /**
         * Resolves the problem's path against the repository root found by the last load, so it
         * depends on load having run.
         */
        private void open(QuadelixClient.Problem p) {
            GitRemote.Repo repo = QuadelixService.get(project).repo();
            VirtualFile vf = repo != null && p.file() != null
                    ? LocalFileSystem.getInstance().findFileByIoFile(new File(repo.root(), p.file()))
                    : null;
            if (vf != null) {
                new OpenFileDescriptor(project, vf, Math.max(0, p.line() - 1), 0).navigate(true);
            } else if (p.url() != null) {
                BrowserUtil.browse(p.url());
            }
        }

        void rebuild() {
            // Every rebuild starts from an empty tree built only from service state, so earlier
            // expansion is lost and the loop at the end expands everything again.
            root.removeAllChildren();
            QuadelixService service = QuadelixService.get(project);
            // Only the READY branch uses ctx.
            QuadelixClient.Context ctx = service.context();

            switch (service.status()) {
                case SIGNED_OUT -> root.add(new DefaultMutableTreeNode(new Note(
                        "Sign in with a Quadelix API key", "use the key button above, or Tools, Quadelix",
                        AllIcons.General.Information)));
                case NO_REPOSITORY -> root.add(new DefaultMutableTreeNode(new Note(
                        "This project is not a git repository with a remote", null,
                        AllIcons.General.Information)));
                case LOADING -> root.add(new DefaultMutableTreeNode(new Note(
                        "Loading\u2026", null, AllIcons.Actions.Refresh)));
                case ERROR -> root.add(new DefaultMutableTreeNode(new Note(
                        "Could not load from Quadelix", service.error(), AllIcons.General.Warning)));
                case READY -> {
                    // When unmatched, the tree shows only the message, with no header and no
                    // groups.
                    if (!ctx.matched()) {
                        // Repository not connected: show the server's message, or a default one.
                        root.add(new DefaultMutableTreeNode(new Note(
                                ctx.message() != null ? ctx.message()
                                        : "This repository is not connected to Quadelix.",
                                null, AllIcons.General.Information)));
                        break;
                    }

                    // Header row: the connection name, plus a grey "against X" when the context
                    // carries a cloud label X.
                    root.add(new DefaultMutableTreeNode(new Note(
                            ctx.connectionName(),
                            ctx.cloudLabel() != null ? "against " + ctx.cloudLabel() : null,
                            AllIcons.Nodes.Folder)));

                    if (ctx.message() != null) {
                        root.add(new DefaultMutableTreeNode(new Note(ctx.message(), null,
                                AllIcons.General.Information)));
                    }

                    // Read on every rebuild, so the view toggles show on the next rebuild after
                    // they change.
                    QuadelixSettings.State s = QuadelixSettings.get().getState();
                    if (s.showFindings) {
                        root.add(group("Findings", "finding", ctx, AllIcons.General.InspectionsEye));
                    }
                    if (s.showDrift) {
                        root.add(group("Drift", "drift", ctx, AllIcons.Actions.Diff));
                    }
                }
            }

            model.reload();
            // getRowCount grows as rows expand, so the loop also reaches rows revealed earlier in
            // it and leaves the whole tree open.
            for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
        }

        /**
         * The header shows the label with the server's count for the kind, such as "Findings 3";
         * the number comes from ctx.count, not from counting children, and the children are the
         * problems whose kind equals kind exactly.
         */
        private static DefaultMutableTreeNode group(String label, String kind,
                                                    QuadelixClient.Context ctx, Icon icon) {
            var node = new DefaultMutableTreeNode(
                    new Note(label, String.valueOf(ctx.count(kind)), icon));
            for (QuadelixClient.Problem p : ctx.problems()) {
                if (p.kind().equals(kind)) node.add(new DefaultMutableTreeNode(p));
            }
            return node;
        }
    }
}
