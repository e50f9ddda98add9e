/*
 * Wraps a GoogleApiClient set up for Google Sign-In and turns every outcome into a result on the
 * hosting activity. initGoogleApi must run first: it checks Play services and builds the client,
 * which is left unconnected. connectService and disConnectServices then follow the host's
 * lifecycle, and onDestory releases the client. After the host sees a connection, auth launches
 * the sign-in screen or logout requests sign-out; the sign-in answer comes back through
 * onActivityResult. Each completed path calls setResult with RESULT_SUCCESS, RESULT_FAILED or
 * RESULT_ERROR, puts details such as code and msg into string extras, and finishes the activity.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.functions.googleplay.constants.GooglePlayStatus;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>description: handle google login logic</p>
 */
public class GoogleLoginApi {
    public static final String TAG = "GoogleLoginApi";
    /**
     * google api client
     */
    private GoogleApiClient apiClient;


    /**
     * request auth code code and id_token
     */
    public static final int RC_GET_AUTH_CODE = 9003;

    /**
     * Result codes passed to setResult, which the launching caller receives as the resultCode.
     */
    public static final int RESULT_FAILED = 30002;
    public static final int RESULT_SUCCESS = 30003;
    public static final int RESULT_ERROR = 30004;


    private AtomicBoolean resolveStatus;

    public static final int REQ_CONNECT_SERVICE = 55332;


    /**
     * set while the sign-in screen is shown, so it is not started twice
     */
    private boolean authInProgress = false;


    /**
     * auth and get auth code and id token
     */

    public void auth(FragmentActivity activity) {
        // The flag is cleared only in handleSignInResult, so later calls on this instance return
        // here until a result for RC_GET_AUTH_CODE arrives.
        if (authInProgress) {
            return;
        }
        // The sign-in intent needs a connected client; otherwise this returns without setting a
        // result or finishing the activity.
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }

        // Set before launching, so a second call made while the sign-in screen starts is rejected.
        authInProgress = true;

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        activity.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    public void connectService() {
        // Skipping while a connection is already in progress avoids starting a second connection
        // attempt.
        if (apiClient != null && !apiClient.isConnected()
                && !apiClient.isConnecting()) {
            apiClient.connect();// connect to google play services
        }
    }

    public void disConnectServices() {
        // Checking isConnecting as well means a pending connection attempt is also stopped.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
    }


    public void initGoogleApi(FragmentActivity activity, String serverClientId,
                              GoogleApiClient.ConnectionCallbacks onSuccessedlListener,
                              GoogleApiClient.OnConnectionFailedListener onFailedlListener) {

        // check whether google play service is available
        if (!isGooglePlayServicesAvailable(activity.getApplicationContext())) {
            LogHelper.e(TAG, "google play services is not available");
            // The method returns before apiClient is assigned, so connectService, auth and logout
            // do nothing for this instance.
            activity.setResult(RESULT_ERROR);
            activity.finish();
            return;
        }
        LogHelper.d(TAG, "initGoogleApi serverClientId = " + serverClientId);

        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientId)
                .requestIdToken(serverClientId)
                .requestScopes(new Scope("profile"))
                .requestEmail()
                .build();


        // The listeners added here are the ones that receive connection callbacks; building does
        // not connect, and connection starts only in connectService.
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(onSuccessedlListener) // connect success
                .addOnConnectionFailedListener(onFailedlListener) // connect failed
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * check if the google play service is available
     */

    public boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext());
        // Any status other than SUCCESS, including ones that updating Play services could resolve,
        // counts as unavailable.
        return result == ConnectionResult.SUCCESS;
    }

    public void logout(final FragmentActivity activity) {
        LogHelper.d(TAG, "logout");
        // Without a connected client, this returns without setting a result or finishing the
        // activity.
        if (apiClient != null && apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // The callback runs once sign-out completes, and the result is set there.
                    handleLogoutResult(activity, status);
                }
            });
        }
    }

    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == RC_GET_AUTH_CODE) {
            handleSignInResult(activity, requestCode, resultCode, data);
        }
    }

    public void onConnectionFailed(FragmentActivity activity, int errorCode, ConnectionResult connectionResult) {
        LogHelper.d(TAG,
                "onConnectionFailed code:" + errorCode + " result:" + StringVerifyUtil.objectToString(connectionResult));
        // A null result means the call came from a suspension, so errorCode is a suspension cause
        // rather than a connection error code.
        if (connectionResult == null) {
            int failureCode = GooglePlayStatus.GOOGLE_SERVICE_CONNECT_FAILED;
            // For example, CAUSE_NETWORK_LOST yields the code string 10001, while any other cause,
            // such as CAUSE_SERVICE_DISCONNECTED, keeps 80006.
            if (errorCode == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                failureCode = GooglePlayStatus.NETWORK_EXCEPTION;
            }
            Intent data = new Intent();
            data.putExtra("code", String.valueOf(failureCode));
            activity.setResult(RESULT_FAILED, data);
            activity.finish();

            return;

        }

        // A real connection failure passes on the Play services error code and message unchanged.
        handleConnectionFailure(activity, connectionResult);
    }


    public void onDestory() {
        // The client is disconnected before its reference is dropped, so no live connection is
        // left without a holder.
        disConnectServices();
        apiClient = null;
    }


    private void handleConnectionFailure(Activity activity, ConnectionResult connectionResult) {
        Intent intent = new Intent();
        intent.putExtra("msg", connectionResult.getErrorMessage());
        intent.putExtra("code", String.valueOf(connectionResult.getErrorCode()));
        activity.setResult(RESULT_FAILED, intent);
        activity.finish();
    }


    private void handleLogoutResult(FragmentActivity activity, Status status) {
        LogHelper.i(TAG, "logout status:" + StringVerifyUtil.objectToString(status));
        // A null status gives RESULT_ERROR with no extras.
        if (status != null) {
            if (status.isSuccess()) {
                int code = status.getStatusCode();
                // When the status carries no message, the library's name for the status code is
                // used instead.
                String message = TextUtils.isEmpty(status.getStatusMessage()) ?
                        CommonStatusCodes.getStatusCodeString(status.getStatusCode()) : status
                        .getStatusMessage();
                Intent data = new Intent();
                data.putExtra("code", String.valueOf(code));
                data.putExtra("msg", message);
                activity.setResult(RESULT_SUCCESS, data);
            } else {
                Intent data = new Intent();
                int statusCode = status.getStatusCode();
                // if the system return an error code, use the system description
                data.putExtra("code", String.valueOf(statusCode));
                String msg = TextUtils.isEmpty(status.getStatusMessage()) ?
                        CommonStatusCodes.getStatusCodeString(status.getStatusCode()) : status
                        .getStatusMessage();
                LogHelper.w(TAG, "logout failed msg:" + msg);
                data.putExtra("msg", msg);
                activity.setResult(RESULT_FAILED, data);
            }
        } else {
            activity.setResult(RESULT_ERROR);
        }

        // Reached by all three branches, so sign-out always ends the activity once the callback
        // fires.
        activity.finish();
    }


    /**
     * handle result from google server
     */
    private void handleSignInResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // Cleared first, so every path below, including the early returns, allows a new sign-in.
        authInProgress = false;
        // The resultCode from the sign-in screen is not checked; the outcome is decided from the
        // returned data alone.
        if (data == null) {
            LogHelper.w(TAG, "handleActivityResultByLogin intent data is null!");
            activity.setResult(RESULT_ERROR);
            activity.finish();
            return;
        }

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            LogHelper.w(TAG, "handleActivityResultByLogin GoogleSignInResult is null!");
            activity.setResult(RESULT_ERROR);
            activity.finish();
            return;
        }

        LogHelper.i(TAG, "handleActivityResultByLogin GoogleSignInResult isSuccess = " + result.isSuccess()
                + " status = " + result.getStatus().toString()  + " signInAccount = " + result.getSignInAccount());

        // A failed result goes to handleSignInFailure, which always reports RESULT_FAILED with its
        // status code.
        if (result.isSuccess()) {
            handleSignInSuccess(activity, result);
        } else {
            Status status = result.getStatus();
            handleSignInFailure(activity, status);

        }
    }

    /**
     * handle result when success
     */
    private void handleSignInSuccess(Activity activity, GoogleSignInResult result) {
        GoogleSignInAccount acct = result.getSignInAccount();
        String authCode = acct.getServerAuthCode();
        String idToken = acct.getIdToken();

        // Only whether each value is present is logged, not the token or code itself.
        LogHelper.d(TAG, "Auth success hasAuthCode:" + (authCode != null) +
                " hasIdToken:" + (idToken != null));

        Intent data = new Intent();
        data.putExtra("authCode", authCode);
        data.putExtra("idToken", idToken);
        // The extras authCode, idToken and userId are what a successful caller reads back;
        // authCode and idToken may each be null.
        data.putExtra("userId", result.getSignInAccount().getId());
        activity.setResult(RESULT_SUCCESS, data);
        activity.finish();
    }

    private void handleSignInFailure(Activity activity, Status status) {
        Intent data = new Intent();
        // Fallback code used when the result carries no status.
        int statusCode = GooglePlayStatus.GOOGLE_SIGNIN_FAILED;
        if (status != null) {
            statusCode = status.getStatusCode();
        }

        data.putExtra("code", String.valueOf(statusCode));
        // When the status message is empty or the status is missing, the message becomes the
        // library text for statusCode.
        String msg = TextUtils.isEmpty(status == null ? "" : status.getStatusMessage()) ?
                CommonStatusCodes.getStatusCodeString(statusCode) : status.getStatusMessage();
        LogHelper.i(TAG , "handleAuthFail msg = " + msg);

        LogHelper.i(TAG , "handleAuthFail status getResolution:" + status.getResolution() +
                " getStatusCode=" + status.getStatusCode() + " getStatus=" + status.getStatus() + " msg = " + status.getStatusMessage());

        // When the library has no name for the code, its text takes the unknown-code form, and a
        // localized string resource is shown instead.
        if (msg.contains("unknown status code")) {
            msg = ResourceUtils.getString(activity, "r1_gp_login_fail");
        }

        data.putExtra("msg", msg);
        // The failure code is stored as a string in the code extra, the same as on the other
        // failure paths.
        activity.setResult(RESULT_FAILED, data);
        activity.finish();
    }
}
