/*
 * Base of the pages of the Facebook social screen: a FrameLayout that handles its own clicks.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseView extends FrameLayout implements View.OnClickListener {

    public BaseView(Context context) {
        super(context);
    }
}
