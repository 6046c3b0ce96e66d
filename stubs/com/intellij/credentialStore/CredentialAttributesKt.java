/* Stand-in for the IntelliJ Platform's CredentialAttributesKt: builds a secret's name. */
package com.intellij.credentialStore;

public final class CredentialAttributesKt {
    public static String generateServiceName(String subsystem, String key) { return subsystem + " - " + key; }
}
