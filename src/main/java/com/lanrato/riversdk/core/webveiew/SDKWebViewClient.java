package com.lanrato.riversdk.core.webveiew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

public class SDKWebViewClient extends WebViewClient {
    public static final String TAG = "SDKWebViewClient";

    public static final String INTENT_SCHEME = "intent://";

    protected Context mContext;
    protected Dialog mProgressDialog;
    protected OnPageLoadResultListener mOnPageLoadResultListener;
    protected SDKWebView mSDKWebView;
    /**
     * Set by either error callback and cleared on each page start, so a load that reported a
     * failure never also reports success in onPageFinished.
     */
    private boolean isLoadFailed = false;
    /**
     * URL of the most recently started page; the API 23+ error callback compares against it to
     * decide whether a failing request counts as a failure of the page itself.
     */
    private String loadUrl = "";

    public SDKWebViewClient(Context context) {
        this(context, null);
    }

    public SDKWebViewClient(Context context, Dialog progressDialog) {
        mContext = context;
        mProgressDialog = progressDialog;
    }

    /**
     * Callers check mProgressDialog for null first. An SDKProgressDialog exposes its own Activity,
     * while a plain Dialog only gives its context, which isValidActivity then checks.
     */
    private Context getDialogContext() {
        if (mProgressDialog instanceof SDKProgressDialog) {
            return ((SDKProgressDialog)mProgressDialog).getActivity();
        } else {
            return mProgressDialog.getContext();
        }
    }

    private void startThirdApp(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // With the browsable category added and any explicit component and selector removed,
            // resolution only considers activities that declare themselves browsable for this
            // intent.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            Intent pkgIntent = null;
            if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
                if (intent.getPackage() == null) {
                    return;
                }
                pkgIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
            } else {
                pkgIntent = intent;
            }
            mContext.startActivity(pkgIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every page finish, even when no dialog was given; dismissing only while the owning
     * activity is valid avoids touching a dialog whose window is gone.
     */
    protected void dismissDialog() {
        if (mProgressDialog == null) {
            return;
        }
        if (CommonUtils.isValidActivity(getDialogContext())) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Unwraps at most one MutableContextWrapper layer, which matches WebViews created by the pool
     * on such a wrapper. It returns null for any other non-Activity context, which makes
     * onReceivedSslError show nothing.
     */
    protected Activity getActivity() {
        Context context = mContext;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * 加载页面的结果
     * （加载完成后，会调用这个接口）
     */
    public OnPageLoadResultListener getOnPageLoadResultListener() {
        return mOnPageLoadResultListener;
    }

    /**
     * Called even after an error, so the dialog is always dismissed; only the success notification
     * depends on isLoadFailed.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        LogHelper.i(TAG, "SDKWebViewClient onPageFinished: " + url);
        dismissDialog();
        if (mOnPageLoadResultListener != null && !isLoadFailed) {
            mOnPageLoadResultListener.onPageLoadSuc(url);
        }

    }

    /**
     * The flag and URL are reset here, so each navigation is judged on its own errors.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.i(TAG, "SDKWebViewClient onPageStarted: " + url);
        showProgressDialog();

        isLoadFailed = false;
        loadUrl = url;

    }

    /**
     * This legacy overload always records the error with the monitor. On API 23 and above the
     * WebResourceError overload reports to the listener and sets the flag, so here those two steps
     * only run on older versions.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url: "+failingUrl
                                + " errorCode:"+errorCode +" description:"+description);
        RiverDataMonitor.getInstance().trackWebLoadError(failingUrl, description, errorCode);

        if (android.os.Build.VERSION.SDK_INT < 23) {
            if(mOnPageLoadResultListener != null){
                mOnPageLoadResultListener.onPageLoadFail(failingUrl, description, errorCode);
            }
            isLoadFailed = true;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedSslError error="+StringVerifyUtil.objectToString(error));
        Activity activity = getActivity();
        if (CommonUtils.isValidActivity(activity)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = "SSL Certificate error.";
            if(error != null){
                switch(error.getPrimaryError()){
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
            }

            message += " Do you want to continue anyway?";
            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            handler.cancel();
        }
    }

    public void setOnPageLoadResultListener(OnPageLoadResultListener onPageLoadResultListener) {
        mOnPageLoadResultListener = onPageLoadResultListener;
    }

    public void setSDKWebView(SDKWebView SDKWebView) {
        mSDKWebView = SDKWebView;
    }

    /**
     * Both overloads defer to the shared cache interceptor; a null result lets the WebView fetch
     * the resource normally. This one is used on API 21 and above, the String overload on older
     * versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    /**
     * Mirrors dismissDialog: a missing dialog or an invalid owning activity means nothing is
     * shown.
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }
        if (CommonUtils.isValidActivity(getDialogContext())) {
            mProgressDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LogHelper.i(TAG, "shouldOverrideUrlLoading request=" + request.getUrl());
        String url = request.getUrl().toString();
        if (url.startsWith(INTENT_SCHEME)) {
            startThirdApp(url);
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogHelper.i(TAG, "shouldOverrideUrlLoading url=" + url);
        if (url.startsWith(INTENT_SCHEME)) {
            startThirdApp(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Fed only by this client. onPageLoadSuc comes from onPageFinished when no error was seen
     * since the last start, and onPageLoadFail comes from whichever error overload applies to the
     * API level.
     */
    public interface OnPageLoadResultListener {
        public void onPageLoadSuc(String url);
        public void onPageLoadFail(String url, String msg, int errorCode);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url=" + (request == null ? "null" : StringVerifyUtil.objectToString(request.getUrl())));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError method=" + (request == null ? "null" : request.getMethod()));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError error="+StringVerifyUtil.objectToString(error));

        if (Build.VERSION.SDK_INT >= 23) {
            if (!request.isForMainFrame()) {
                RiverDataMonitor.getInstance().trackWebLoadError(request.getUrl().toString(), error.getDescription().toString(), error.getErrorCode());
            }
            String current_url = StringVerifyUtil.objectToString(request.getUrl());

            if (request.isForMainFrame() || loadUrl.equals(current_url)) {
                if(mOnPageLoadResultListener != null){
                    String msg = StringVerifyUtil.objectToString(error.getDescription());
                    int errorCode = error.getErrorCode();
                    mOnPageLoadResultListener.onPageLoadFail(current_url, msg, errorCode);
                }
                isLoadFailed = true;
            }
        }
    }

}
