/* Stand-in for the IntelliJ Platform's FileDocumentManager: one document per file, and the file of each. */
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

    public static FileDocumentManager getInstance() { return INSTANCE; }

    /** The file's text with \n line breaks; null for one that can't be read. */
    public synchronized Document getDocument(VirtualFile file) {
        if (!documents.containsKey(file.getPath())) {
            try {
                Document document = new Document(Files.readString(Path.of(file.getPath())).replace("\r\n", "\n"));
                documents.put(file.getPath(), document);
                files.put(document, file);
            } catch (IOException e) {
                return null;
            }
        }
        return documents.get(file.getPath());
    }

    public synchronized VirtualFile getFile(Document document) { return files.get(document); }
}
