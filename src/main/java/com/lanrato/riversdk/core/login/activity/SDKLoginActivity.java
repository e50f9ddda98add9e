/*
 * Hosts the login screen, whose UI and behaviour come from an IView built by reflection from the
 * "IVIEW_CLASS_PATH" extra, with the intent's extras as its Bundle. Lifecycle, back key, new
 * intents and results are forwarded to the view. Without a usable class path the activity closes.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.util.ObjectUtil;
import com.lanrato.riversdk.core.util.ScreenAdaptUtil;
import com.lanrato.riversdk.core.view.IView;

/**
 * The activity does no login work itself: all behaviour lives in the reflected IView, and each
 * callback below forwards only when that view was built.
 */
public class SDKLoginActivity extends BaseActivity {
    public static final String TAG = "SDKLoginActivity";
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    private IView iView = null;

    /**
     * The caller's extras are copied after the class path, so an extraData entry under
     * IVIEW_CLASS_PATH would replace viewClassPath. The result comes back to activity under
     * requestCode.
     */
    public static void startActivityForResult(Activity activity, String viewClassPath, Bundle extraData, int requestCode) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra(IVIEW_CLASS_PATH, viewClassPath);
        if (extraData != null) {
            intent.putExtras(extraData);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        // The same Bundle, class path key included, is handed to the view's (Activity, Bundle)
        // constructor, so the view reads its own arguments from it.
        String viewClassPath = bundle == null ? null : bundle.getString(IVIEW_CLASS_PATH);
        if (StringVerifyUtil.isNotEmpty(viewClassPath)) {
            iView = (IView) ObjectUtil.getObject(viewClassPath, new Class[]{Activity.class, Bundle.class}, new Object[]{this, bundle});
        }
        // Covers both a missing or empty class path and a getObject call that yields no view.
        if (iView == null) {
            LogHelper.w(TAG, "no login view for class path " + viewClassPath);
            // finish() only schedules closing and onCreate keeps running, which is why onCreate
            // checks iView again before using it.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        init();
        if (null == iView) {
            return;
        }
        // The view becomes the content before cutout handling and before onCreate is forwarded, so
        // it is already attached when it starts.
        setContentView(iView);
        ScreenAdaptUtil.adaptCutout(getWindow());
        iView.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != iView) {
            iView.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != iView) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With a view present super is not called: the back key closes the screen only if the view
        // itself does so.
        if (null != iView) {
            iView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != iView) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (null != iView) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != iView) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != iView) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != iView) {
            iView.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != iView) {
            iView.onDestroy(this);
        }
    }
}
