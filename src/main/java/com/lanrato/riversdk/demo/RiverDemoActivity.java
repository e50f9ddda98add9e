/*
 * The demo game's launcher Activity: gets the SDK's API for the PTCODE setting, initialises it,
 * forwards every lifecycle call to it, and wires each control of river_demo_main_activity to the
 * API call its name says. The last callback result is shown in tv_account.
 */
package com.lanrato.riversdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Collections;
import java.util.Map;

/**
 * Every SDK result, whether from a callback or a local report, goes through show(), which replaces
 * the text of tv_account with "label: code params". Each SDK call is made on the API object
 * obtained in onCreate.
 */
public class RiverDemoActivity extends Activity {

    /**
     * Set in onCreate, which the Activity lifecycle runs before any of the forwarding methods
     * below use it.
     */
    private RiverSDKBaseApi riverSDKApi;
    private TextView tvAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.river_demo_main_activity);
        tvAccount = findViewById(R.id.tv_account);

        // The string resource named PTCODE selects which API implementation RiverSDKTransfer
        // returns.
        riverSDKApi = RiverSDKTransfer.getRiverSDKApi(ResourceUtils.getString(this, "PTCODE"));
        // init first, so the SDK's onCreate task waits for the init graph
        riverSDKApi.sqSDKInit(this, resultCallback("init"));
        riverSDKApi.onCreate(this);
        // These two callbacks are registered once, at creation, and report through the same show()
        // path as the button calls.
        riverSDKApi.sqSDKSetSwitchAccountCallback(resultCallback("switch account"));
        riverSDKApi.sqSDKSetAccountBindCallback(resultCallback("bind"));

        findViewById(R.id.btn_login).setOnClickListener(v ->
                riverSDKApi.sqSDKPresentLoginView(this, resultCallback("login")));
        findViewById(R.id.btn_auto_login).setOnClickListener(v ->
                riverSDKApi.sqSDKAutoLogin(this, resultCallback("auto login")));
        // The switch-account button runs a Google platform login under the same "switch account"
        // label as the registered callback, so results from either source look alike.
        findViewById(R.id.btn_switch_account).setOnClickListener(v ->
                riverSDKApi.sqSDKPlatformLogin(this, UserType.GOOGLE_TYPE, resultCallback("switch account")));
        findViewById(R.id.btn_user_center).setOnClickListener(v ->
                riverSDKApi.sqSDKPresentUserCenterView(this, viewCallback("user center")));
        findViewById(R.id.btn_billing).setOnClickListener(v -> purchase());
        // Asks for the detail of one product only: the id typed into edt_product_id.
        findViewById(R.id.btn_get_sku_detail).setOnClickListener(v ->
                riverSDKApi.sqSDKRequestGoogleSkuDetail(this,
                        Collections.singletonList(text(R.id.edt_product_id)), resultCallback("sku detail")));
        findViewById(R.id.btn_share).setOnClickListener(v -> share());
        // The event call takes no callback, so code 1 is shown locally right after the call; it
        // only confirms that the call was made.
        findViewById(R.id.btn_track_event).setOnClickListener(v -> {
            riverSDKApi.sqSDKTrackGameEvent(text(R.id.edt_event_type), text(R.id.edt_event_name),
                    text(R.id.edt_event_value));
            show("track event", 1, Collections.singletonMap("event", text(R.id.edt_event_name)));
        });
        findViewById(R.id.btn_faq).setOnClickListener(v ->
                riverSDKApi.sqSDKPresentFAQView(this, viewCallback("faq")));
        findViewById(R.id.btn_open_link).setOnClickListener(v ->
                riverSDKApi.sqSDKOpenLink(this, text(R.id.edt_share_link), viewCallback("open link")));
        // As with event tracking, no callback exists here, so the shown code 1 is set locally.
        findViewById(R.id.btn_add_server).setOnClickListener(v -> {
            riverSDKApi.sqSDKReportServerCode(this, roleData());
            show("add server", 1, Collections.singletonMap("serverCode", text(R.id.edt_server_id)));
        });
    }

    /**
     * The purchase Bundle holds the role fields plus serverId (the same value as serverCode),
     * productId and a cpOrderId made from the current time, such as "demo-" followed by the
     * milliseconds.
     */
    private void purchase() {
        Bundle data = roleData();
        data.putString("serverId", text(R.id.edt_server_id));
        data.putString("productId", text(R.id.edt_product_id));
        data.putString("cpOrderId", "demo-" + System.currentTimeMillis());
        riverSDKApi.sqSDKInAppPurchase(this, data, resultCallback("purchase"));
    }

    /** With an award id the award share (its role fields), else the plain link or image share. */
    private void share() {
        String image = text(R.id.edt_share_img);
        // An empty image field gives a null Uri, so both share calls then go out without an image;
        // any other text is parsed as it stands.
        Uri imageUri = image.isEmpty() ? null : Uri.parse(image);
        String awardId = text(R.id.edt_award_id);
        // Any non-empty award id selects the award share, which sends server and role fields
        // instead of the title and link.
        if (!awardId.isEmpty()) {
            riverSDKApi.sqSDKShareToSocialAPP(this, SocialType.FACEBOOK_TYPE, awardId, imageUri,
                    text(R.id.edt_server_id), text(R.id.edt_role_id), text(R.id.edt_role_name),
                    resultCallback("share award"));
        } else {
            riverSDKApi.sqSDKShareToSocialAPP(this, SocialType.FACEBOOK_TYPE, text(R.id.edt_share_title),
                    text(R.id.edt_share_link), imageUri, resultCallback("share"));
        }
    }

    /**
     * Reused by both the purchase and the server report, so the key names stay the same in the two
     * calls.
     */
    private Bundle roleData() {
        Bundle data = new Bundle();
        data.putString("serverCode", text(R.id.edt_server_id));
        data.putString("roleId", text(R.id.edt_role_id));
        data.putString("roleName", text(R.id.edt_role_name));
        data.putString("roleLevel", text(R.id.edt_role_level));
        return data;
    }

    /**
     * The text is trimmed, so a field holding only spaces reads as "". The id must belong to an
     * EditText, or the cast fails.
     */
    private String text(int editTextId) {
        return ((EditText) findViewById(editTextId)).getText().toString().trim();
    }

    /**
     * The label only tags the shown result; the status code and params come unchanged from the
     * SDK.
     */
    private SDKCallback resultCallback(final String call) {
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                show(call, statusCode, params);
            }
        };
    }

    /**
     * Both view events are shown with code 1 and a "view" entry set to "shown" or "dismissed".
     */
    private ShowViewCallback viewCallback(final String call) {
        return new ShowViewCallback() {
            @Override
            public void onViewShow() {
                show(call, 1, Collections.singletonMap("view", "shown"));
            }

            @Override
            public void onViewDismiss() {
                show(call, 1, Collections.singletonMap("view", "dismissed"));
            }
        };
    }

    /**
     * runOnUiThread runs at once on the UI thread and posts from any other thread, so callbacks
     * can update the TextView from any thread.
     */
    private void show(final String call, final int code, final Map<String, String> params) {
        runOnUiThread(() -> tvAccount.setText(call + ": " + code + " " + params));
    }

    /**
     * Each lifecycle method below calls super first, then hands the same event to the SDK.
     */
    @Override
    protected void onStart() {
        super.onStart();
        riverSDKApi.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        riverSDKApi.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        riverSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        riverSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        riverSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        riverSDKApi.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        riverSDKApi.onNewIntent(this, intent);
    }

    /**
     * Every request code is passed on unfiltered, together with its result code and data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
    }
}
