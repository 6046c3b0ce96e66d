/*
 * Draws server-reported problems into editors. For each editor it removes the marks it added last
 * time and maps the file to a path relative to the repository root. It then asks the current
 * context for that path's problems, filtered by the display settings, and adds a wavy underline,
 * error-stripe colour and gutter icon per problem. The highlighters it creates are stored on the
 * editor under MARKS, so the next call can remove exactly those. Context and repository come from
 * the project's service; when either is missing, the editor is left with no marks.
 */
package com.quadelix.ide;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.quadelix.ide.core.GitRemote;
import com.quadelix.ide.core.QuadelixClient;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** Underlines lines with drift and findings, with a hover explaining them. */
public final class Highlighter {

    /**
     * Keyed on the editor itself, so each editor keeps its own list and highlighters added by
     * other code are never removed.
     */
    private static final Key<List<RangeHighlighter>> MARKS = Key.create("quadelix.marks");

    private Highlighter() {}

    /** Re-highlight every open editor belonging to {@code project}. */
    public static void applyAll(Project project) {
        // Editors with no project fail the equals check and are skipped.
        for (Editor e : EditorFactory.getInstance().getAllEditors()) {
            if (project.equals(e.getProject())) apply(project, e);
        }
    }

    static Color color(String severity) {
        // A null severity is treated as info, and any unrecognised string also falls to the
        // default branch.
        return switch (severity == null ? "info" : severity) {
            case "error" -> new Color(0xE53434);
            case "warning" -> new Color(0xE08A00);
            default -> new Color(0x3533FF);
        };
    }

    static Icon icon(String severity) {
        // Uses the same mapping as color, so the stripe colour and the gutter icon always agree
        // for a given severity.
        return switch (severity == null ? "info" : severity) {
            case "error" -> AllIcons.General.Error;
            case "warning" -> AllIcons.General.Warning;
            default -> AllIcons.General.Information;
        };
    }

    public static void apply(Project project, Editor editor) {
        MarkupModel markup = editor.getMarkupModel();
        List<RangeHighlighter> old = editor.getUserData(MARKS);
        // Old marks are removed before any of the early returns below, so a file that loses its
        // context or cannot be resolved ends up unmarked rather than showing stale marks.
        if (old != null) old.forEach(markup::removeHighlighter);
        editor.putUserData(MARKS, null);

        QuadelixService svc = QuadelixService.get(project);
        QuadelixClient.Context ctx = svc.context();
        GitRemote.Repo repo = svc.repo();
        Document doc = editor.getDocument();
        VirtualFile file = FileDocumentManager.getInstance().getFile(doc);
        // Only files on the local disk can be resolved to real paths below.
        if (ctx == null || repo == null || file == null || !file.isInLocalFileSystem()) return;

        String relative;
        try {
            // Both sides go through toRealPath, so symbolic links resolve the same way, and
            // backslashes become forward slashes so the path has one form on every platform.
            // toRealPath throws for a file that no longer exists on disk.
            relative = repo.root().toPath().toRealPath()
                    .relativize(Path.of(file.getPath()).toRealPath())
                    .toString().replace('\\', '/');
        } catch (Exception e) {
            return; // the file is outside this repository or cannot be resolved
        }

        QuadelixSettings.State s = QuadelixSettings.get().getState();
        List<RangeHighlighter> marks = new ArrayList<>();
        for (QuadelixClient.Problem p : ctx.forFile(relative, s.showDrift, s.showFindings)) {
            int line = Math.max(0, Math.min(p.line() - 1, doc.getLineCount() - 1));
            // With no lines there are no offsets to mark, and every later problem would hit the
            // same case, so the loop stops.
            if (doc.getLineCount() == 0) break;
            TextAttributes attrs = new TextAttributes();
            attrs.setEffectType(EffectType.WAVE_UNDERSCORE);
            attrs.setEffectColor(color(p.severity()));
            attrs.setErrorStripeColor(color(p.severity()));
            // The range runs from the line's first character to its end offset, excluding the line
            // break.
            RangeHighlighter h = markup.addRangeHighlighter(
                    doc.getLineStartOffset(line), doc.getLineEndOffset(line),
                    4000, attrs, HighlighterTargetArea.EXACT_RANGE);
            h.setErrorStripeTooltip("Quadelix: " + p.message());
            h.setGutterIconRenderer(new Gutter(p));
            marks.add(h);
        }
        // The list is stored even when empty, so the next apply always finds a list to clear.
        editor.putUserData(MARKS, marks);
    }

    /**
     * Holds one problem and derives the icon, tooltip and click behaviour from it.
     */
    private static final class Gutter extends GutterIconRenderer {
        private final QuadelixClient.Problem p;

        Gutter(QuadelixClient.Problem p) {
            this.p = p;
        }

        @Override
        public @NotNull Icon getIcon() {
            return icon(p.severity());
        }

        @Override
        public String getTooltipText() {
            return "Quadelix: " + p.message() + (p.url() != null ? " (click to open in Quadelix)" : "");
        }

        @Override
        public AnAction getClickAction() {
            // A null click action leaves the icon without a click handler; with a URL, a click
            // opens it in the browser.
            return p.url() == null ? null : new AnAction() {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                    BrowserUtil.browse(p.url());
                }
            };
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hash follow the problem, so two renderers built for equal problems
            // compare equal.
            return o instanceof Gutter g && Objects.equals(g.p, p);
        }

        @Override
        public int hashCode() {
            return p.hashCode();
        }
    }
}
