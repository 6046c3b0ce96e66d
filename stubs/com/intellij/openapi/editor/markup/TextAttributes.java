/*
 * Stand-in for the IntelliJ Platform's TextAttributes: how a highlighter is drawn.
 */
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public final class TextAttributes {

    private EffectType effectType;
    private Color effectColor;
    private Color errorStripeColor;

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public void setEffectColor(Color effectColor) {
        this.effectColor = effectColor;
    }

    public Color getEffectColor() {
        return effectColor;
    }

    public void setErrorStripeColor(Color errorStripeColor) {
        this.errorStripeColor = errorStripeColor;
    }
}
