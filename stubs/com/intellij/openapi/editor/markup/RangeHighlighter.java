/* Stand-in for the IntelliJ Platform's RangeHighlighter: a marked range of a document and its gutter icon. */
package com.intellij.openapi.editor.markup;

public final class RangeHighlighter {
    private final int start;
    private final int end;
    private final TextAttributes attributes;
    private final Runnable changed;
    private GutterIconRenderer gutterIconRenderer;

    RangeHighlighter(int start, int end, TextAttributes attributes, Runnable changed) {
        this.start = start;
        this.end = end;
        this.attributes = attributes;
        this.changed = changed;
    }

    public int getStartOffset() { return start; }

    public int getEndOffset() { return end; }

    public TextAttributes getTextAttributes() { return attributes; }

    /** The stand-in has no error stripe to show it on. */
    public void setErrorStripeTooltip(Object tooltip) {}

    public void setGutterIconRenderer(GutterIconRenderer renderer) {
        gutterIconRenderer = renderer;
        changed.run();
    }

    public GutterIconRenderer getGutterIconRenderer() { return gutterIconRenderer; }
}
