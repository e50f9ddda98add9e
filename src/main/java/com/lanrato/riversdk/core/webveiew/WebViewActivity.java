/*
 * Hosts a web page whose whole content comes from an IContentView built by reflection from the
 * class named in the launch intent, with the default class used when none is given. onCreate sets
 * orientation, creates and attaches the content view, and reads its WebviewOptions. After that,
 * every lifecycle, result, back-press and new-intent event is forwarded to the content view. A
 * WEBVIEW callback registered with SDKCallbackInstance is told when the screen appears and, with
 * its removal, when it is destroyed.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ObjectUtil;
import com.lanrato.riversdk.core.util.ScreenAdaptUtil;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.core.webveiew.utils.AndroidBug5497Workaround;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

public class WebViewActivity extends BaseActivity {

	//页面的路径
	public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
	public static final String WEBVIEW_TAG = "WEBVIEW_TAG";
	//页面绑定的JS方法类 类路径
	public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
	//webview 对象路径
	public static final String WEBVIEW_PATH = "WEBVIEW_PATH";
	//activity presenter 类路径
	public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";
	//传递在webview页面的扩展界面
	public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";
	//注入对象的名字
	public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";

	//Webview的参数
	public static final String WEBVIEW_OPTIONS = "WEBVIEW_OPTIONS";

	//WebView打开时指定url
	public static final String URL = "URL";

	//WebView界面方向
	public static final String WEB_VIEW_ORIENTATION = "WEB_VIEW_ORIENTATION";

	/**
	 * When true in the intent, onCreate skips the content view's own onCreate step.
	 */
	public static final String URL_PRELOADED = "URL_PRELOADED";

	/**
	 * Taken from the content view in onCreate and read again in finish for the exit animation.
	 */
	private WebviewOptions options;

	public static final String TAG = "WebViewActivity";

	private IContentView iContentView = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		LogHelper.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if(iContentView != null){
			iContentView.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * If a content view exists, the superclass is not called, so that view alone decides whether
	 * back closes the screen.
	 */
	@Override
	public void onBackPressed() {
		LogHelper.d(TAG, "onBackPressed");
		if(iContentView != null){
			iContentView.onBackPressed();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Orientation is applied before any content is built. The content view must exist before
	 * setContentView and before its options are read, because init assigns it and options comes
	 * from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogHelper.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		resetScreenOrientation();

		init();
		setContentView(iContentView);

		boolean isURLPreloaded = getIntent().getBooleanExtra(URL_PRELOADED, false);
		if (!isURLPreloaded) {
			iContentView.onCreate(this);
		}

		options = iContentView.getWebviewOptions();

		// Transparent pages are adapted to display cutouts via the window.
		if (options.isTransparent()) {
			ScreenAdaptUtil.adaptCutout(getWindow());
		}

		showCallback();

		// Applied last, once the content view is attached to the window.
		AndroidBug5497Workaround.assistActivity(this);
	}

	/**
	 * dismissCallback removes the registered WEBVIEW callback, so its dismiss notification fires
	 * once even if the screen is shown again later.
	 */
	@Override
	protected void onDestroy() {
		LogHelper.d(TAG, "onDestroy");
		super.onDestroy();

		dismissCallback();
		if (iContentView != null) {
			iContentView.onDestroy(this);
		}
	}

	@Override
	protected void onPause() {
		LogHelper.d(TAG, "onPause");
		super.onPause();
		if(iContentView != null){
			iContentView.onPause(this);
		}
	}

	@Override
	protected void onRestart() {
		LogHelper.d(TAG, "onRestart");
		super.onRestart();
		if(iContentView != null){
			iContentView.onRestart(this);
		}
	}

	@Override
	protected void onResume() {
		LogHelper.d(TAG, "onResume");
		super.onResume();
		if(iContentView != null){
			iContentView.onResume(this);
		}
	}

	@Override
	protected void onStart() {
		LogHelper.d(TAG, "onPause");
		super.onStart();
		if (iContentView != null) {
			iContentView.onStart(this);
		}
	}

	@Override
	protected void onStop() {
		LogHelper.d(TAG, "onStop");
		super.onStop();
		if (iContentView != null) {
			iContentView.onStop(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (iContentView != null) {
			iContentView.onNewIntent(intent);
		}
	}

	/**
	 * An exit animation id of 0 means none is set, in which case the system's default transition
	 * is kept; otherwise the enter animation is 0 and the configured one plays on exit.
	 */
	@Override
	public void finish() {
		super.finish();
		if (options.getExitAnimId() != 0) {
			overridePendingTransition(0, options.getExitAnimId());
		}
	}

	protected IContentView getContentView() {
		return iContentView;
	}

	/**
	 * The content view class needs a constructor taking exactly (Activity, DataBundle). All intent
	 * extras are copied into the DataBundle, so keys such as URL or WEBVIEW_OPTIONS reach the view
	 * through it.
	 */
	private void init(){
		String contentViewClassPath = getIntent().getStringExtra(WebViewActivity.CONTENT_VIEW_PATH);
		if(StringVerifyUtil.isEmpty(contentViewClassPath)){
			contentViewClassPath = "com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView";
		}
		LogHelper.d(TAG, "init contentViewClassPath = "+contentViewClassPath);
		Class<?>[] clazzes = new Class<?>[2];
		clazzes[0] = Activity.class;
		clazzes[1] = DataBundle.class;
		DataBundle dataBundle = new DataBundle();
		dataBundle.putBundle(getIntent().getExtras());
		iContentView = (IContentView) ObjectUtil.getObject(contentViewClassPath, clazzes, new Object[]{this, dataBundle});
	}

	/**
	 * Missing extras or a value of 0 leave orientation unchanged. A value of 1 is passed on as 2
	 * and 2 as 1; any other value is ignored.
	 */
	private void resetScreenOrientation() {
		if(getIntent().getExtras() == null) {
			return;
		}

		// 0: 未指定, 1 和 2 交给 BaseActivity 的 setScreenOrientation 转换
		int orientation = getIntent().getExtras().getInt(WEB_VIEW_ORIENTATION, 0);
		if (orientation == 0) {
			return;
		} else if (orientation == 1) {
			setScreenOrientation(2);
		} else if (orientation == 2) {
			setScreenOrientation(1);
		}
	}

	/**
	 * Only reads the callback and leaves it registered, so dismissCallback can still find it on
	 * destroy.
	 */
	private void showCallback() {
		BaseCallback baseCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
		if( baseCallback instanceof ShowViewCallback) {
			((ShowViewCallback)baseCallback).onViewShow();
		}
	}

	private void dismissCallback() {
		BaseCallback baseCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
		if( baseCallback instanceof ShowViewCallback) {
			((ShowViewCallback)baseCallback).onViewDismiss();
		}
	}
}
