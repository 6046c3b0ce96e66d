/*
 * Stand-in for the IntelliJ Platform's ModalityState. The stand-in's event thread runs every
 * queued task even while a dialog is open, so any() is the only state there is.
 */
package com.intellij.openapi.application;

public final class ModalityState {

    private static final ModalityState ANY = new ModalityState();

    private ModalityState() {}

    public static ModalityState any() {
        return ANY;
    }
}
