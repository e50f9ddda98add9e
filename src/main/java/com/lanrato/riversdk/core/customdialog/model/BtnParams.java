/*
 * A button of a custom dialog: text, text color, background (image URL, color or drawable), and what a click does: action (see BtnActions) with its link.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

public class BtnParams {
    private String text;
    private String textColor;
    private String bgColor;
    private String bgUrl;
    private transient Drawable bgDrawable;
    private String action;
    private String link;

    public String getText() {
        return text;
    }

    public BtnParams setText(String text) {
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

    public String getAction() {
        return action;
    }

    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }

    public String getLink() {
        return link;
    }

    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }
}
