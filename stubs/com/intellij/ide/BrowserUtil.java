/*
 * Stand-in for the IntelliJ Platform's BrowserUtil: there is no browser here, so browse prints
 * the address to standard output.
 */
package com.intellij.ide;

public final class BrowserUtil {

    private BrowserUtil() {}

    public static void browse(String url) {
        System.out.println("browse: " + url);
    }
}
