/*
 * Help text of the Facebook social screen: a title and its content, with one button that closes it.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.core.view.MaterialDialog;

public class QuestionDialog extends MaterialDialog {

    public QuestionDialog(Activity activity, String title, String content) {
        super(activity);
        setTitle(title);
        setMessage(content);
        setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
