/* Stand-in for the IntelliJ Platform's TextAttributes: the stand-in draws wavy underlines alone, and no error stripe. */
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public final class TextAttributes {
    private Color effectColor;

    public void setEffectType(EffectType effectType) {}

    public void setEffectColor(Color effectColor) { this.effectColor = effectColor; }

    public Color getEffectColor() { return effectColor; }

    public void setErrorStripeColor(Color errorStripeColor) {}
}
