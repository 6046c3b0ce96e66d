/*
 * Persists the server URL, severity filter, view toggles and refresh interval as application-level
 * state that the platform reads and writes through getState and loadState. The API key goes
 * through the password safe under one fixed credential name instead. apiKey and setApiKey both
 * treat null or blank as no key and trim anything else, so callers can use null alone to mean
 * signed out.
 */
package com.quadelix.ide;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.CredentialAttributesKt;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

/**
 * Application-level settings: the server, the display preferences. The API key isn't here;
 * it's a secret and lives in the platform credential store, via {@link #apiKey()}.
 */
@Service(Service.Level.APP)
@com.intellij.openapi.components.State(name = "QuadelixSettings", storages = @Storage("quadelix.xml"))
public final class QuadelixSettings implements PersistentStateComponent<QuadelixSettings.State> {

    /**
     * The public fields with their defaults are what the platform serializes into the storage file
     * named above.
     */
    public static final class State {
        public String serverUrl = "https://app.vendor.example";
        /**
         * Passed unchanged to the client as the lowest severity to fetch.
         */
        public String minimumSeverity = "info";
        public boolean showDrift = true;
        public boolean showFindings = true;
        /** How often to refetch while the tool window is open. 0 = only on the refresh button. */
        public int refreshMinutes = 10;
    }

    /**
     * loadState replaces this whole object, so callers fetch getState each time instead of keeping
     * a State.
     */
    private State state = new State();

    public static QuadelixSettings get() {
        return ApplicationManager.getApplication().getService(QuadelixSettings.class);
    }

    @Override
    public @NotNull State getState() { return state; }

    @Override
    public void loadState(@NotNull State s) { state = s; }

    /**
     * One credential name for the whole application, so every open project shares a single key.
     */
    private static final CredentialAttributes KEY =
            new CredentialAttributes(CredentialAttributesKt.generateServiceName("Quadelix", "apiKey"));

    /** The stored key, or null if we're signed out. */
    public String apiKey() {
        String key = PasswordSafe.getInstance().getPassword(KEY);
        // Whitespace around the key is dropped, so a pasted key with a trailing newline still
        // works; a blank stored value counts as signed out.
        return key == null || key.isBlank() ? null : key.trim();
    }

    public void setApiKey(String key) {
        // A blank key is stored as null, so apiKey then returns null and the next load reports
        // SIGNED_OUT.
        PasswordSafe.getInstance().setPassword(KEY,
                key == null || key.isBlank() ? null : key.trim());
    }
}
