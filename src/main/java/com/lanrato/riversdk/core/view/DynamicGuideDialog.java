/*
 * Guide shown for an error that has advice attached: the error code line, the error message and the
 * guide text, with one button that closes it.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.View;

public class DynamicGuideDialog extends MaterialDialog {

    public DynamicGuideDialog(Activity activity) {
        super(activity);
        setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public DynamicGuideDialog setText(String errorDes, String errorAction, String guideMessage) {
        setTitle(errorDes);
        setMessage(errorAction + "\n\n" + guideMessage);
        return this;
    }
}
