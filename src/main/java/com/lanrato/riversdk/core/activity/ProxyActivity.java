/*
 * Empty activity whose behaviour comes from a ProxyPresenter named by class in the start intent: the
 * presenter is built with the intent's Bundle and gets onCreate, onNewIntent and onBackPressed.
 * Lets code without its own activity (e.g. a web login that returns through a deep link) own one.
 */
package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Constructor;

public class ProxyActivity extends Activity {
    private static final String TAG = "ProxyActivity";
    private static final String KEY_PRESENTER = "KEY_PROXY_PRESENTER";
    private static final String KEY_BUNDLE = "KEY_PROXY_BUNDLE";

    private ProxyPresenter mPresenter;

    public static void startActivity(Context context, String presenterClassName, Bundle bundle) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra(KEY_PRESENTER, presenterClassName);
        // A missing bundle becomes an empty one here and again in onCreate, so the presenter
        // always gets a non-null Bundle.
        intent.putExtra(KEY_BUNDLE, bundle == null ? new Bundle() : bundle);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getIntent().getStringExtra(KEY_PRESENTER);
        Bundle bundle = getIntent().getBundleExtra(KEY_BUNDLE);
        try {
            // The named class must have a constructor taking one Bundle; setAccessible lets that
            // constructor be non-public.
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(Bundle.class);
            constructor.setAccessible(true);
            mPresenter = (ProxyPresenter) constructor.newInstance(bundle == null ? new Bundle() : bundle);
        } catch (Exception e) {
            // A null or unknown class name, a missing constructor or a class that is not a
            // ProxyPresenter all end here: logged, activity finished, mPresenter left null.
            LogHelper.e(TAG, "create presenter " + className + " failed: " + e);
            finish();
            return;
        }
        // The presenter is created and its onCreate runs only after super.onCreate, so it can set
        // content on a ready activity.
        mPresenter.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // mPresenter is null when creation failed, so later events skip the presenter.
        if (mPresenter != null) {
            mPresenter.onNewIntent(this, intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPresenter != null) {
            mPresenter.onBackPressed(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Subclasses implement onCreate and may override the other two; mBundle holds the bundle
     * passed to startActivity.
     */
    public abstract static class ProxyPresenter {
        protected final Bundle mBundle;

        public ProxyPresenter(Bundle bundle) {
            this.mBundle = bundle;
        }

        public abstract void onCreate(Activity activity);

        public void onNewIntent(Activity activity, Intent intent) {
            // Replacing the activity's intent means a later getIntent returns the newest one, for
            // example the deep link that ended a web login.
            activity.setIntent(intent);
        }

        public void onBackPressed(Activity activity) {
            // Back closes the activity unless a presenter overrides this.
            activity.finish();
        }
    }
}
