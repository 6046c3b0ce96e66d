/* Stand-in for the IntelliJ Platform's Document: text and its lines, from 0, each ending before its line break. */
package com.intellij.openapi.editor;

import java.util.ArrayList;
import java.util.List;

public final class Document {
    final String text;
    private final List<Integer> starts = new ArrayList<>(List.of(0));

    /** Stand-in only: text with \n line breaks, as FileDocumentManager reads it. */
    public Document(String text) {
        this.text = text;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) starts.add(i + 1);
    }

    public int getLineCount() { return starts.size(); }

    public int getLineStartOffset(int line) { return starts.get(line); }

    public int getLineEndOffset(int line) { return line + 1 < starts.size() ? starts.get(line + 1) - 1 : text.length(); }
}
