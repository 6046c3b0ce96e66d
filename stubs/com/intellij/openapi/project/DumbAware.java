/* Stand-in for the IntelliJ Platform's DumbAware marker: the stand-in never indexes, so it means nothing here. */
package com.intellij.openapi.project;

public interface DumbAware {
}
