/*
 * Stand-in for the IntelliJ Platform's PasswordSafe. It keeps secrets in passwords.xml in the
 * folder of the idea.config.path property, readable by its owner alone but not encrypted: the
 * platform's keychain integration is not rebuilt here. Each call reads or writes the file, so a
 * restart finds what was stored.
 */
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

public final class PasswordSafe {

    private static final PasswordSafe INSTANCE = new PasswordSafe();

    public static PasswordSafe getInstance() {
        return INSTANCE;
    }

    public synchronized String getPassword(CredentialAttributes attributes) {
        return read().getProperty(attributes.getServiceName());
    }

    /** A null password removes the entry. */
    public synchronized void setPassword(CredentialAttributes attributes, String password) {
        Properties secrets = read();
        if (password == null) secrets.remove(attributes.getServiceName());
        else secrets.setProperty(attributes.getServiceName(), password);
        try {
            Files.createDirectories(file().getParent());
            if (!Files.exists(file())) {
                Files.createFile(file(), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            }
            try (OutputStream out = Files.newOutputStream(file())) {
                secrets.storeToXML(out, null);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file(), e);
        }
    }

    private static Properties read() {
        Properties secrets = new Properties();
        if (Files.exists(file())) {
            try (InputStream in = Files.newInputStream(file())) {
                secrets.loadFromXML(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file(), e);
            }
        }
        return secrets;
    }

    private static Path file() {
        return Path.of(System.getProperty("idea.config.path", System.getProperty("user.home") + "/.quadelix-ide-standin"),
                "passwords.xml");
    }
}
