/*
 * Hosts a purchase screen whose whole UI and behavior come from an IView built by reflection. The
 * class path and its arguments are read from the "PURCHASE_EXPAND" bundle extra. init runs inside
 * onCreate after super.onCreate. If the bundle or class path is missing the activity finishes and
 * iView stays null, so every lifecycle, back-press and result callback checks for null before
 * forwarding to the view.
 */
package com.lanrato.riversdk.core.purchase.activity;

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
import com.lanrato.riversdk.data.annotation.RiverLogger;

@RiverLogger
public class GooglePlayV3Activity extends BaseActivity {
    public static final String TAG = "GooglePlayV3Activity";

    /**
     * Set only by init; every forwarding method below skips the view while this is null.
     */
    private IView iView = null;

    private void init() {
        LogHelper.d(TAG, "init");
        // All configuration arrives in this one bundle, which is also handed to the view's
        // constructor.
        Bundle bundle = getIntent().getBundleExtra("PURCHASE_EXPAND");
        if (null == bundle) {
            LogHelper.w(TAG, "params is empty!");
            // Without extras there is nothing to show, so the activity closes and onCreate sees a
            // null iView.
            finish();
            return;
        }
        String viewClassPath = bundle.getString("IVIEW_CLASS_PATH");
        if (StringVerifyUtil.isNotEmpty(viewClassPath)) {
            // the view is created by reflection from the class path passed in the extras
            iView = (IView)ObjectUtil.getObject(viewClassPath, new Class[]{Activity.class, Bundle.class}, new Object[]{this, bundle});
        } else {
            LogHelper.w(TAG, "the class path is empty!");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // The framework runs first, then the view gets the same request and result codes.
        super.onActivityResult(requestCode, resultCode, data);
        if(null != iView){
            iView.onActivityResult(this,requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        if(null != iView){
            // super is never called, so back does not close the activity unless the view itself
            // finishes it.
            iView.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        // Runs before any content is set, since Android rejects window features requested after
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        init();
        // When init failed, content, cutout handling and the view's onCreate are all skipped.
        if (null == iView) {
            return;
        }
        // The IView itself is the content view, so it is laid out before its onCreate hook runs.
        setContentView(iView);
        ScreenAdaptUtil.adaptCutout(getWindow());
        iView.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        // Each lifecycle hook calls super first and then forwards the activity to the view.
        super.onDestroy();
        if(null != iView){
            iView.onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if(null != iView){
            iView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if(null != iView){
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if(null != iView){
            iView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onStart");
        super.onStart();
        if(null != iView){
            iView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if(null != iView){
            iView.onStop(this);
        }
    }
}
