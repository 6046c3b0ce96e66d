/*
 * Stand-in for the IntelliJ Platform's Document: a file's text and where its lines start. Lines
 * count from 0, and a line's end offset stands before its line break.
 */
package com.intellij.openapi.editor;

import java.util.ArrayList;
import java.util.List;

public final class Document {

    private final String text;
    private final List<Integer> starts = new ArrayList<>(List.of(0));

    /** Stand-in only: text with \n line breaks, as FileDocumentManager reads it. */
    public Document(String text) {
        this.text = text;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) starts.add(i + 1);
    }

    public String getText() {
        return text;
    }

    public int getLineCount() {
        return starts.size();
    }

    public int getLineStartOffset(int line) {
        return starts.get(line);
    }

    public int getLineEndOffset(int line) {
        return line + 1 < starts.size() ? starts.get(line + 1) - 1 : text.length();
    }
}
