/*
 * Extra view a web content screen can carry next to its web view (e.g. a toolbar); the screen shows
 * or hides it as the page scrolls. Subclasses are built with (Activity, SDKWebView).
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.content.Context;
import android.widget.FrameLayout;

public class IExtendView extends FrameLayout {

    public IExtendView(Context context) {
        super(context);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
