/*
 * Glide target that puts the loaded image as the background of a TextView (e.g. a button).
 */
package com.lanrato.riversdk.core.customdialog;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class TextViewTarget extends CustomViewTarget<TextView, Drawable> {

    public TextViewTarget(@NonNull TextView view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        view.setBackground(resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // A failed load with no error drawable leaves the current background as it is.
        if (errorDrawable != null) {
            view.setBackground(errorDrawable);
        }
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        // On clear the background becomes the placeholder, or no background when it is null, so a
        // released image does not stay on screen.
        view.setBackground(placeholder);
    }
}
