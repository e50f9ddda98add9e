/*
 * Content of a custom dialog: text, text color ("#RRGGBB"), and a background as image URL, color or drawable.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

public class ContentParams {
    private String text;
    private String textColor;
    private String bgColor;
    private String bgUrl;
    private transient Drawable bgDrawable;

    public String getText() {
        return text;
    }

    public ContentParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }
}
