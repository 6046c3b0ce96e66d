/* Stand-in for the IntelliJ Platform's ModalityState: the stand-in's event thread runs every task, so any() is all. */
package com.intellij.openapi.application;

public final class ModalityState {
    private static final ModalityState ANY = new ModalityState();

    public static ModalityState any() { return ANY; }
}
