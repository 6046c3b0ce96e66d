/*
 * Stand-in for the IntelliJ Platform's Editor: a read-only view of a document. It draws each
 * highlighter as an underline in its effect colour and its gutter icon at the line's left, with
 * the renderer's tooltip; a click on the icon runs the renderer's click action.
 */
package com.intellij.openapi.editor;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.text.BadLocationException;

public final class Editor {
    private final Document document;
    private final Project project;
    private final Map<Key<?>, Object> userData = new HashMap<>();
    private final JTextArea text;
    private final MarkupModel markup;
    private final JScrollPane component;

    Editor(Document document, Project project) {
        this.document = document;
        this.project = project;
        text = new JTextArea(document.text) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                for (RangeHighlighter h : markup.getAllHighlighters()) {
                    Rectangle2D from = view(h.getStartOffset()), to = view(h.getEndOffset());
                    g.setColor(h.getTextAttributes().getEffectColor());
                    // A straight line runs from the start offset to 8 pixels past the end offset's
                    // x, whatever effect type was set, where the platform draws the wave the
                    // attributes ask for.
                    g.drawLine((int) from.getX(), (int) from.getMaxY() - 1, (int) to.getX() + 8, (int) to.getMaxY() - 1);
                }
            }
        };
        text.setEditable(false);
        JComponent gutter = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                for (RangeHighlighter h : markup.getAllHighlighters()) {
                    if (h.getGutterIconRenderer() != null) {
                        // Icons of highlighters that start on the same line are all painted at x
                        // 2, one over another, and iconAt gives the first in the list, whereas the
                        // platform sets a line's gutter icons side by side.
                        h.getGutterIconRenderer().getIcon().paintIcon(this, g, 2, (int) view(h.getStartOffset()).getY());
                    }
                }
            }

            @Override
            public String getToolTipText(MouseEvent e) {
                GutterIconRenderer icon = iconAt(e.getY());
                return icon == null ? null : icon.getTooltipText();
            }

            @Override
            public Dimension getPreferredSize() { return new Dimension(20, text.getPreferredSize().height); }
        };
        ToolTipManager.sharedInstance().registerComponent(gutter);
        gutter.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                GutterIconRenderer icon = iconAt(e.getY());
                if (icon != null && icon.getClickAction() != null) ActionManager.getInstance().perform(icon.getClickAction(), project);
            }
        });
        component = new JScrollPane(text);
        component.setRowHeaderView(gutter);
        markup = new MarkupModel(component::repaint);
    }

    public Project getProject() { return project; }

    public Document getDocument() { return document; }

    public MarkupModel getMarkupModel() { return markup; }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getUserData(Key<T> key) { return (T) userData.get(key); }

    public synchronized <T> void putUserData(Key<T> key, T value) { userData.put(key, value); }

    /** The editor as shown: the text in a scroll pane, the gutter at its left. */
    public JComponent getComponent() { return component; }

    /** The text view, which holds the caret. */
    public JTextArea getContentComponent() { return text; }

    private GutterIconRenderer iconAt(int y) {
        for (RangeHighlighter h : markup.getAllHighlighters()) {
            Rectangle2D line = view(h.getStartOffset());
            if (h.getGutterIconRenderer() != null && y >= line.getY() && y < line.getMaxY()) return h.getGutterIconRenderer();
        }
        return null;
    }

    private Rectangle2D view(int offset) {
        try {
            return text.modelToView2D(offset);
        } catch (BadLocationException e) {
            return new Rectangle2D.Double();
        }
    }
}
