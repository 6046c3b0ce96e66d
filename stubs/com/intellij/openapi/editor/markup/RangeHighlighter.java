/*
 * Stand-in for the IntelliJ Platform's RangeHighlighter: a marked range of a document, with its
 * attributes, error stripe tooltip and gutter icon.
 */
package com.intellij.openapi.editor.markup;

public final class RangeHighlighter {

    private final int start;
    private final int end;
    private final TextAttributes attributes;
    private final Runnable changed;
    private Object errorStripeTooltip;
    private GutterIconRenderer gutterIconRenderer;

    RangeHighlighter(int start, int end, TextAttributes attributes, Runnable changed) {
        this.start = start;
        this.end = end;
        this.attributes = attributes;
        this.changed = changed;
    }

    public int getStartOffset() {
        return start;
    }

    public int getEndOffset() {
        return end;
    }

    public TextAttributes getTextAttributes() {
        return attributes;
    }

    public void setErrorStripeTooltip(Object tooltip) {
        errorStripeTooltip = tooltip;
    }

    public Object getErrorStripeTooltip() {
        return errorStripeTooltip;
    }

    public void setGutterIconRenderer(GutterIconRenderer renderer) {
        gutterIconRenderer = renderer;
        changed.run();
    }

    public GutterIconRenderer getGutterIconRenderer() {
        return gutterIconRenderer;
    }
}
