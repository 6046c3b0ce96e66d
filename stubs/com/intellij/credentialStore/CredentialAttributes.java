/* Stand-in for the IntelliJ Platform's CredentialAttributes: the name a secret is kept under. */
package com.intellij.credentialStore;

public record CredentialAttributes(String serviceName) {
}
