/* Stand-in for the IntelliJ Platform's VirtualFile: a file on the local disk. */
package com.intellij.openapi.vfs;

import java.io.File;

public final class VirtualFile {
    private final File file;

    VirtualFile(File file) { this.file = file; }

    public String getPath() { return file.getPath(); }

    public String getName() { return file.getName(); }

    public boolean isInLocalFileSystem() { return true; }
}
