/* Stand-in for the IntelliJ Platform's BrowserUtil: no browser here, so browse prints the address. */
package com.intellij.ide;

public final class BrowserUtil {
    public static void browse(String url) { System.out.println("browse: " + url); }
}
