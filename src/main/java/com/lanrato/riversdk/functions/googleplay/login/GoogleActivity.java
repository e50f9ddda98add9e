/*
 * Runs Google sign-in or sign-out as a short-lived screen and reports the outcome as this
 * activity's result. onCreate reads the server client id, request code and orientation code from
 * the launching intent, then has GoogleLoginApi build a client with this activity as both
 * connection listeners. onStart connects the client and onStop disconnects it, so connection
 * callbacks can arrive more than once. The first onConnected starts sign-in or sign-out, and
 * sign-in answers return through onActivityResult; GoogleLoginApi finishes the activity on every
 * completed path.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FixOrientationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener,
                                                                    GoogleApiClient.ConnectionCallbacks {

    public static final String TAG = "GoogleActivity";

    public static final String SERVER_CLIENT_ID = "SERVER_CLIENT_ID";

    public static final String REQUEST_CODE = "REQUEST_CODE";

    public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";

    /**
     * Request code values read in onConnected; an intent without the REQUEST_CODE extra is treated
     * as sign-in.
     */
    public static final int REQUEST_GOOGLE_SIGNIN = 60000;

    public static final int REQUEST_GOOGLE_SIGNOUT = 60001;

    private GoogleLoginApi googleLoginApi = null;

    /**
     * Becomes true on the first successful connection, so a reconnect after onStop and onStart
     * does not start sign-in or sign-out a second time.
     */
    private AtomicBoolean resolveStatus = new AtomicBoolean(false);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (googleLoginApi != null) {
            // GoogleLoginApi acts only on its own sign-in request code and ignores any other code
            // passed through here.
            googleLoginApi.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {// connect google play service success!
        if (resolveStatus.compareAndSet(false, true) && googleLoginApi != null) {
            int requestCode = getIntent().getIntExtra(GoogleActivity.REQUEST_CODE, REQUEST_GOOGLE_SIGNIN);
            if (requestCode == REQUEST_GOOGLE_SIGNIN) {
                // Any request code other than the two constants runs neither branch, although the
                // flag has already been set.
                googleLoginApi.auth(this);//led to google login-UI
            } else if (requestCode == REQUEST_GOOGLE_SIGNOUT) {
                googleLoginApi.logout(this);
            }

        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {// connect google play service failed!
        LogHelper.i(TAG, "onConnectionFailed");
        if (googleLoginApi != null) {
            googleLoginApi.onConnectionFailed(this, result.getErrorCode(), result);
        }
    }


    @Override
    public void onConnectionSuspended(int cause) {// connection to google play service suspended
        if (googleLoginApi != null) {
            // A suspension has no ConnectionResult, so null is passed; GoogleLoginApi then reports
            // a fixed code derived from the cause instead of reading a result.
            googleLoginApi.onConnectionFailed(this, cause, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.i(TAG, "onCreate");
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FixOrientationUtil.FixOrientionBug(this);
        super.onCreate(savedInstanceState);
        // The default orientation code 1 falls into the default branch of setScreenOrientation and
        // locks the screen to sensor landscape.
        setScreenOrientation(getIntent().getIntExtra(SCREEN_ORIENTATION, 1));
        DisPlayUtil.hideNavigationBar(this);
        String serverClientId = getIntent().getStringExtra(SERVER_CLIENT_ID);
        googleLoginApi = new GoogleLoginApi();
        // If Play services are unavailable, initGoogleApi finishes this activity with RESULT_ERROR
        // and leaves its client null, so the later connect and disconnect calls do nothing.
        googleLoginApi.initGoogleApi(this, serverClientId, this,
                this);// connection results arrive in onConnected() or onConnectionFailed()

    }

    @Override
    protected void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        super.onDestroy();
        if (googleLoginApi != null) {
            // Disconnects the client and drops its reference; the null checks elsewhere guard
            // against a missing GoogleLoginApi, not a missing client.
            googleLoginApi.onDestory();
        }
    }

    @Override
    protected void onStart() {
        LogHelper.i(TAG, "onStart");
        super.onStart();
        if (googleLoginApi != null) {
            googleLoginApi.connectService();
        }
    }

    @Override
    protected void onStop() {
        LogHelper.i(TAG, "onStop");
        super.onStop();
        if (googleLoginApi != null) {
            googleLoginApi.disConnectServices();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The navigation bar is hidden again each time the window regains focus.
            DisPlayUtil.hideNavigationBar(this.getWindow());
        }
    }


    // maps the caller's orientation code to an Android orientation; -1 leaves it unchanged
    protected void setScreenOrientation(int orientation) {
        switch (orientation) {
            case -1:
                break;
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            // Covers 1 and any unrecognised code.
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

}
