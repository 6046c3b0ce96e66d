/* Stand-in for the IntelliJ Platform's LocalFileSystem: finds files on the local disk. */
package com.intellij.openapi.vfs;

import java.io.File;

public final class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() { return INSTANCE; }

    /** null for a file that does not exist. */
    public VirtualFile findFileByIoFile(File file) {
        return file.exists() ? new VirtualFile(file.getAbsoluteFile().toPath().normalize().toFile()) : null;
    }
}
