/*
 * Stand-in for the IntelliJ Platform's PasswordSafe: secrets in plain text in passwords.properties
 * of the idea.config.path folder, read and written at each call, so a restart finds them.
 */
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Unlike the platform's PasswordSafe, an abstract application service, this is one instance made
 * when the class loads, so idea.config.path is read only once, at that moment.
 */
public final class PasswordSafe {
    private static final PasswordSafe INSTANCE = new PasswordSafe();
    private final Path file = Path.of(System.getProperty("idea.config.path",
            System.getProperty("user.home") + "/.quadelix-ide-standin"), "passwords.properties");

    public static PasswordSafe getInstance() { return INSTANCE; }

    public synchronized String getPassword(CredentialAttributes attributes) {
        return read().getProperty(attributes.serviceName());
    }

    /** A null password removes the entry. */
    public synchronized void setPassword(CredentialAttributes attributes, String password) {
        Properties secrets = read();
        if (password == null) secrets.remove(attributes.serviceName());
        else secrets.setProperty(attributes.serviceName(), password);
        try (Writer out = Files.newBufferedWriter(Files.createDirectories(file.getParent()).resolve(file.getFileName()))) {
            secrets.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Properties read() {
        Properties secrets = new Properties();
        try (Reader in = Files.exists(file) ? Files.newBufferedReader(file) : Reader.nullReader()) {
            secrets.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return secrets;
    }
}
