/*
 * Loads images from a URL into an ImageView through Glide, bound to the given context.
 */
package com.lanrato.riversdk.core.util.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public void load(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }
}
