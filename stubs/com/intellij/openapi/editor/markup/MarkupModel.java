/* Stand-in for the IntelliJ Platform's MarkupModel: an editor's highlighters; each change redraws the editor. */
package com.intellij.openapi.editor.markup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MarkupModel {
    private final List<RangeHighlighter> highlighters = new CopyOnWriteArrayList<>();
    private final Runnable changed;

    /** Stand-in only: changed redraws the editor. */
    public MarkupModel(Runnable changed) { this.changed = changed; }

    public RangeHighlighter addRangeHighlighter(int start, int end, int layer, TextAttributes attributes,
                                                HighlighterTargetArea area) {
        RangeHighlighter h = new RangeHighlighter(start, end, attributes, changed);
        highlighters.add(h);
        changed.run();
        return h;
    }

    public void removeHighlighter(RangeHighlighter highlighter) {
        highlighters.remove(highlighter);
        changed.run();
    }

    public RangeHighlighter[] getAllHighlighters() { return highlighters.toArray(new RangeHighlighter[0]); }
}
