/*
 * Stand-in for the IntelliJ Platform's FileDocumentManager: one document per file, read from disk
 * with its line breaks made \n, and the file each document was read from.
 */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class FileDocumentManager {

    private static final FileDocumentManager INSTANCE = new FileDocumentManager();

    private final Map<String, Document> documents = new HashMap<>();
    private final Map<Document, VirtualFile> files = new IdentityHashMap<>();

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    /** null for a file that can't be read as text. */
    public synchronized Document getDocument(VirtualFile file) {
        Document document = documents.get(file.getPath());
        if (document == null) {
            try {
                document = new Document(Files.readString(Path.of(file.getPath())).replace("\r\n", "\n"));
            } catch (IOException e) {
                return null;
            }
            documents.put(file.getPath(), document);
            files.put(document, file);
        }
        return document;
    }

    public synchronized VirtualFile getFile(Document document) {
        return files.get(document);
    }
}
