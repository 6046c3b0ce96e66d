/* Stand-in for the IntelliJ Platform's EffectType. */
package com.intellij.openapi.editor.markup;

public enum EffectType { WAVE_UNDERSCORE }
