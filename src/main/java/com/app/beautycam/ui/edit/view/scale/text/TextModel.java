package com.app.beautycam.ui.edit.view.scale.text;

import android.graphics.Color;

/**
 * A text sticker as TextEditActivity and the sticker canvas exchange it, as Gson JSON. font is an
 * asset path such as "fonts_edit/DejaVuSans.ttf"; empty means the default typeface. scalePercent
 * (horizontal stretch, drawn as 1 + scalePercent) and borderPercent (outline width) run from 0
 * to 1. A new model is empty white text with a black outline of width 0.
 */
public class TextModel {

    private String text = "";
    private int color = Color.WHITE;
    private int borderColor = Color.BLACK;
    private String font = "";
    private float scalePercent;
    private float borderPercent;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public float getScalePercent() {
        return scalePercent;
    }

    public void setScalePercent(float scalePercent) {
        this.scalePercent = scalePercent;
    }

    public float getBorderPercent() {
        return borderPercent;
    }

    public void setBorderPercent(float borderPercent) {
        this.borderPercent = borderPercent;
    }
}
