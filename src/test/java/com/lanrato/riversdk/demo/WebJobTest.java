/*
 * Covers the SDK's web features from the demo: opening a link as a WebViewActivity, as a dialog or
 * in the browser; the FAQ pages; the web cache filled at start; and the sdkCtrl JavaScript bridge.
 * Started activities are taken through nextStarted and built with Robolectric, because the runner
 * only records intents. Bridge calls are made directly with JSON strings. Their effects are read
 * from the clipboard, started intents, evaluated JavaScript, logs, the video config singleton and
 * the stub server.
 */
package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.manager.SDCacheManager;
import com.lanrato.riversdk.core.webveiew.manager.VideoCompressConfigManager;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Web jobs: open link (web view, dialog, browser), FAQ pages, the JS bridge and the web cache list. */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {

    /**
     * Base address of the local stub server; PAGE is a page that server serves.
     */
    private static final String SERVER = "http://127.0.0.1:18080/";
    private static final String PAGE = SERVER + "page/news";

    /**
     * Returns the next intent started from activity, and fails the test when waitFor gives none.
     */
    private static Intent nextStarted(Activity activity) throws Exception {
        Intent intent = DemoTestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("no activity started", intent);
        return intent;
    }

    /**
     * Depth-first search for the first WebView in the tree, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void openLinkShowsTheWebViewAndReportsShowAndDismiss() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        ((EditText) activity.findViewById(R.id.edt_share_link)).setText(PAGE);
        activity.findViewById(R.id.btn_open_link).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("URL"), intent.getStringExtra("URL").contains("news"));
        // The forward query parameter holds a further URL, in which devicePlate= must appear
        // exactly once.
        String forward = Uri.parse(intent.getStringExtra("URL")).getQueryParameter("forward");
        // split with limit -1 keeps trailing empty parts, so the part count minus one counts
        // occurrences even at the end. For example, "a=1&devicePlate=x" gives 2 parts, meaning 1
        // occurrence, and "devicePlate=devicePlate=" gives 3 parts, meaning 2.
        assertEquals(forward, 1, forward.split("devicePlate=", -1).length - 1);

        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // The web view must load exactly the URL from the intent, unchanged.
        assertEquals(intent.getStringExtra("URL"),
                shadowOf(findWebView(web.get().getWindow().getDecorView())).getLastLoadedUrl());
        assertEquals("open link: 1 {view=shown}", DemoTestSupport.waitForScreen(activity, "open link: 1 {view=shown}"));
        // Running the Activity down to destroy reports the dismissed event to the demo.
        web.pause().stop().destroy();
        assertEquals("open link: 1 {view=dismissed}", DemoTestSupport.waitForScreen(activity, "open link: 1 {view=dismissed}"));
    }

    @Test
    public void openLinkInDialogStyleAndInTheBrowser() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        RiverSDKBaseApi api = DemoTestSupport.api(activity);
        final StringBuilder events = new StringBuilder();
        Bundle ext = new Bundle();
        // Style 2 opens the page as a dialog rather than an Activity, which the dialog checks
        // below rely on.
        ext.putInt("OPEN_WEBVIEW_STYLE", 2);
        api.sqSDKOpenLink(activity, PAGE, ext, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                events.append("show;");
            }

            @Override
            public void onViewDismiss() {
                events.append("dismiss;");
            }
        });
        // The supplier answers null until onViewShow has appended show; to the builder.
        assertNotNull(DemoTestSupport.waitFor(() -> events.indexOf("show;") >= 0 ? events : null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertNotNull(events.toString(), DemoTestSupport.waitFor(() -> events.indexOf("dismiss;") >= 0 ? events : null));

        // An outside https link with a null callback goes to the browser as an ACTION_VIEW intent
        // carrying the same data.
        api.sqSDKOpenLink(activity, "https://example.org/board", null);
        Intent browser = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/board", browser.getDataString());
    }

    @Test
    public void faqPagesAndTheWebCacheList() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        // webview_op/pull must be requested at start, and the failure message lists every handled
        // path.
        assertTrue(StubServer.handledPaths().toString(),
                DemoTestSupport.waitFor(() -> StubServer.handledPaths().contains("webview_op/pull") ? true : null) != null);
        // the preload list is downloaded into the web cache, which then serves the page to web views
        assertNotNull(DemoTestSupport.waitFor(() -> SDCacheManager.getInstance().getResource(activity, SERVER + "page/banner.css")));
        // A request that adds a query string to the page must also be answered by the interceptor.
        assertNotNull(DemoTestSupport.waitFor(() -> WebViewCacheInterceptorInst.getInstance().interceptRequest(SERVER + "page/news.html?tab=1")));

        activity.findViewById(R.id.btn_faq).performClick();
        Intent faq = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        // The demo's FAQ button opens the support page in a WebViewActivity.
        assertTrue(faq.getStringExtra("URL"), faq.getStringExtra("URL").contains("platform/support.html"));

        DemoTestSupport.api(activity).sqSDKPresentLocalFAQView(activity, null);
        Intent localFaq = nextStarted(activity);
        String url = localFaq.getStringExtra("URL");
        // The local FAQ comes from the app's assets, as a file URL under faq/ that ends in
        // index.html.
        assertTrue(url, url.startsWith("file:///android_asset/faq/") && url.endsWith("/index.html"));
    }

    @Test
    public void jsBridgeMethodsDoTheirWork() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        DemoTestSupport.api(activity).sqSDKOpenLink(activity, PAGE, new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
            }
        });
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, nextStarted(activity)).setup().get();
        WebView webView = findWebView(web.getWindow().getDecorView());
        assertNotNull(webView);
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl");
        assertNotNull(bridge);

        // Each bridge call takes a method name and a JSON string of its arguments, as the page's
        // script passes them.
        bridge.callSDKMethodWithParameters("copyText", "{\"content\":\"gift-code-42\"}");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // copyText must place the content as the first item of the primary clip.
        assertEquals("gift-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.callSDKMethodWithParameters("openBrowser", "{\"url\":\"https://example.org/event\"}");
        Intent browser = nextStarted(web);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/event", browser.getDataString());

        bridge.callSDKMethodWithParameters("openWebView", "{\"url\":\"" + PAGE + "?tab=2\"}");
        Intent inner = nextStarted(web);
        assertEquals(WebViewActivity.class.getName(), inner.getComponent().getClassName());
        // openWebView starts another WebViewActivity from the page, carrying exactly the URL
        // passed in.
        assertEquals(PAGE + "?tab=2", inner.getStringExtra("URL"));

        bridge.callSDKMethodWithParameters("share",
                "{\"type\":\"facebook\",\"title\":\"t\",\"url\":\"https://example.org/s\",\"callback\":\"onShared\"}");
        // The share answer comes back as evaluated JavaScript that calls the callback named in the
        // arguments, and its JSON must hold result "1".
        String js = DemoTestSupport.waitFor(() -> {
            String last = shadowOf(webView).getLastEvaluatedJavascript();
            return last != null && last.startsWith("javascript:onShared(") ? last : null;
        });
        assertNotNull(js);
        assertTrue(js, js.contains("\"result\":\"1\""));

        // eventValue is a nested JSON object; the event must still reach the AppsFlyer log under
        // its key.
        bridge.callSDKMethodWithParameters("trackEvent",
                "{\"eventName\":\"custom_sdk_ui\",\"eventKey\":\"web_click\",\"eventValue\":{\"button\":\"buy\"}}");
        assertNotNull(DemoTestSupport.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
                if (item.msg.startsWith("logEvent custom_sdk_ui") && item.msg.contains("web_click")) {
                    return item;
                }
            }
            return null;
        }));

        bridge.callSDKMethodWithParameters("compressVideoConfig", "{\"maxDuration\":5,\"maxSize\":100}");
        // The values are read back from the singleton's config, which is also where
        // VideoCompressJobTest reads its limits.
        assertEquals(5L, VideoCompressConfigManager.INSTANCE.getVideoConfig().getMaxDuration());
        assertEquals(100L, VideoCompressConfigManager.INSTANCE.getVideoConfig().getMaxSize());

        bridge.callSDKMethodWithParameters("closeWebview", "{}");
        // closeWebview finishes the page Activity.
        assertTrue(web.isFinishing());

        // the payment choice page (opened with the purchase) goes on to the third-party pay page
        GlobalWebViewUtil.INSTANCE.openSelectPaymentWebView(activity,
                new PurchaseInfo("r1", "Hero", "9", "s1", "gem_100", "cp-1", ""));
        WebViewActivity select = Robolectric.buildActivity(WebViewActivity.class, nextStarted(activity)).setup().get();
        SDKJSMethod selectBridge = (SDKJSMethod) shadowOf(findWebView(select.getWindow().getDecorView()))
                .getJavascriptInterface("sdkCtrl");
        // With way thridType, startPayPage starts another WebViewActivity whose URL names
        // store.html and the product.
        selectBridge.callSDKMethodWithParameters("startPayPage", "{\"way\":\"thridType\"}");
        Intent pay = nextStarted(select);
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        String payUrl = pay.getStringExtra("URL");
        assertTrue(payUrl, payUrl.contains("store.html") && payUrl.contains("gem_100"));
    }
}
