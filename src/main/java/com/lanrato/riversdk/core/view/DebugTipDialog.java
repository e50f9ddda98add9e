/*
 * Tip shown at start when the SDK runs in debug mode, so that a debug build is not shipped unnoticed.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.View;

public class DebugTipDialog extends MaterialDialog {

    public DebugTipDialog(Activity activity) {
        super(activity);
        setTitle("RiverSDK");
        setMessage("Debug mode is on (RiverSDK.DebugMode). Turn it off before release.");
        setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
