/*
 * Stand-in for the IntelliJ Platform's ActionUpdateThread: which thread an action's update wants.
 */
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT, EDT }
