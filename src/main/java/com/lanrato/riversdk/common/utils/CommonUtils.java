/*
 * Static helpers shared across the SDK for Android chores: reading advertising IDs through
 * reflection, copying to and from the clipboard, picking and creating cache directories,
 * converting between Bundle, Map and JSON strings, and checking the state of activities and
 * dialogs. Each method stands alone except for two things. The cache lookup tries external storage
 * first and then internal storage. The only state the methods share is the click timestamp used by
 * isFastClick.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtils {
	public static final String TAG = "CommonUtils";

	/**
	 * Time in epoch milliseconds of the last isFastClick call. It starts at 0, so the first call
	 * with a real clock is never reported as fast.
	 */
	private static long lastClickTime;
	//1000为设置的不可点击时间
	private static final int FAST_CLICK_INTERVAL = 1000;

	private static String getPlayAdvertisingId(Context context, String adIdClientClassName) {
		try {
			// Throws if the named client class is not on the classpath. The catch below then makes
			// the method return an empty string.
			Class.forName(adIdClientClassName);
			Method method;
			method = GoogleAdvertisingApi.class
				.getDeclaredMethod("getPlayAdId", new Class[] {Context.class});
			return (String) method.invoke(GoogleAdvertisingApi.class,
				new Object[]{context.getApplicationContext()});

		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getAdvertisingId services not available " + e.getMessage());
		}
		return "";
	}

	public static String bundle2JSONString(Bundle bundle) {
		// A null or empty bundle yields an empty string, not "{}".
		if (bundle == null || bundle.size() == 0) {
			return "";
		}
		JSONObject json = new JSONObject();
		try {
			for(Object obj:bundle.keySet()){
				String key = obj.toString();
				// Every value is stored as its toString text, and null values become the literal
				// string "null". If put fails partway, the keys added so far are still returned.
				json.put(key,bundle.get(key) == null? "null" :bundle.get(key).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 根据当前时间计算时间跨度
	 * 
	 * @param startTimeMill
	 *            开始的时间 时间戳 单位毫秒
	 * @return 时间跨度对应的天数
	 */
	public static int calculateSpanTimeNow(long startTimeMill) {
		// Integer division truncates whole days. Example: 36 hours elapsed is 129600000 / 86400000
		// = 1. A start time 36 hours in the future gives -1.
		return (int) ((System.currentTimeMillis() - startTimeMill) / (3600 * 24 * 1000));
	}

	/**
	 * 功能描述: 检查该应用是否具有此权限
	 * <br>
	 *
	 * @param permission
	 * @return
	 */
	public static boolean checkPermission(Context context, String permission){
		return context.checkCallingOrSelfPermission(permission)
				== PackageManager.PERMISSION_GRANTED;
	}

	public static void closeActivity(Activity activity){
		if(activity == null){
			return;
		}
		if(!activity.isFinishing()){
			activity.finish();
		}
	}

	/**
	 * 主动退出游戏，若干毫秒后退出游戏
	 */
	public static void closeApp() {
		// Returns at once. The exit happens on a background task so callers can finish their work
		// during the delay.
		SDKExecutorService.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Exiting in finally means the process still ends when the sleep is
					// interrupted.
					System.exit(0);
				}
			}
		});
	}

	/****
	 * 复制到剪切板
	 * @param str
	 */
	public static void copy2Clipboard(Context context,String str){
		// Empty text is ignored, so the clipboard keeps its current content.
		if(StringVerifyUtil.isNotEmpty(str)){
			ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipdata = ClipData.newPlainText("text label", str);
			cmb.setPrimaryClip(clipdata);
		}
	}

	/**
	 * 关闭窗口，先判断Activity的状态
	 * @param myDialogFragment
	 */
	public static void dismissWithCheck(Dialog myDialogFragment) {
		if (myDialogFragment != null && myDialogFragment.isShowing()) {
			Context context = myDialogFragment.getContext();
			// Unwraps one level of wrapping to reach the hosting Activity. A dialog whose activity
			// is finishing or destroyed is left undismissed.
			Context baseContext = ((ContextWrapper) context).getBaseContext();
			if (baseContext instanceof Activity) {
				Activity activity = (Activity) baseContext;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dismissSafely(myDialogFragment);
                }
			} else {
				// Contexts that are not activities are dismissed without a state check.
				dismissSafely(myDialogFragment);
			}
		}
	}

	/**
	 * 获取缓存目录
	 * @param context
	 * @param cacheDir 缓存目录
	 * @return 目录文件
	 */
	public static File getCacheDirectory(Context context, String cacheDir) {
		// Returns null only when external storage is unmounted, so the internal fallback runs only
		// in that case.
		File appCacheDir = getExternalCacheDirectory(context, cacheDir);
		if (appCacheDir == null) {
			appCacheDir = getInternalCacheDirectory(context, cacheDir);
		}

		if (appCacheDir == null) {
			LogHelper.e(TAG, "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
		} else {
			// A failed mkdirs is only logged. The directory is still returned even though it may
			// not exist.
			if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
				LogHelper.e(TAG, "getCacheDirectory fail ,the reason is make directory fail !");
			}
		}
		return appCacheDir;
	}

	/**
	 * 获取复制在剪切板的内容
	 * @param context
	 * @return
	 */
	public static String getClipboardContent(Context context){
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = cmb.getPrimaryClip();
		String content = "";
		// Only the first clip item is read. Missing or non-text data leaves the empty-string
		// default.
		if(data != null && data.getItemCount()>0){
			ClipData.Item item = data.getItemAt(0);
			if(item != null && item.getText() != null) {
				content = item.getText().toString();
			}
		}
		return content;
	}

	public static File getExternalCacheDirectory(Context context, String cacheDir) {
		File dataDirectory = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// An empty name selects the app's external cache dir. Any other name selects a
			// subdirectory of the external files dir with that name.
			if(StringVerifyUtil.isEmpty(cacheDir)) {
				dataDirectory = context.getExternalCacheDir(); // 这里不用加somefile
			}else {
				dataDirectory = context.getExternalFilesDir(cacheDir); // 这里不用加somefile
			}

			// These calls can return null while storage is unavailable, so the path under the
			// package's external data folder is built by hand.
			if (dataDirectory == null) {
				// 获取失败时手动拼接外部存储路径
				dataDirectory = new File(Environment.getExternalStorageDirectory(),
						"Android/data/" + context.getPackageName() + "/cache/" + cacheDir);
			}
			if (!dataDirectory.exists() && !dataDirectory.mkdirs()) {
				LogHelper.e(TAG, "getExternalDirectory fail ,the reason is make directory fail !");
			}
		} else {
			LogHelper.e(TAG, "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
			// Null tells getCacheDirectory to fall back to internal storage.
			return null;
		}
		return dataDirectory ;
	}

	public static String getGoogleAdvertisingId(Context context){
		return getPlayAdvertisingId(context,
				"com.google.android.gms.ads.identifier.AdvertisingIdClient");
	}

	public static String getHuaweiAdvertisingId(Context context) {
		return "";
	}

	public static File getInternalCacheDirectory(Context context, String cacheDir) {
		File appCacheDir;
		// An empty name selects the internal cache dir. Any other name becomes a subfolder of the
		// internal files dir.
		if(StringVerifyUtil.isEmpty(cacheDir)){
			appCacheDir = context.getCacheDir();
		}else{
			appCacheDir = new File(context.getFilesDir(),cacheDir); // 这里不用加somefile
		}
		if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
			LogHelper.e(TAG, "getInternalDirectory fail ,the reason is make directory fail !");
		}
		return appCacheDir;
	}

	public static final String getSystemDate() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static final String getSystemTimeMillis() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * @brief 防止快速点击
	 * <br>
	 * @return
	 */
	public static boolean isFastClick() {
		long currentTime = System.currentTimeMillis();
		boolean isFastClick;
		// lastClickTime is updated on every call, including fast ones. Clicks at 0, 900 and 1800
		// ms therefore give false, true, true, because each gap of 900 is under 1000.
		if ( currentTime - lastClickTime < FAST_CLICK_INTERVAL) {
			isFastClick = true;
		} else {
			isFastClick = false;
		}
		lastClickTime = currentTime;
		return isFastClick;
	}

	public static boolean isPlayTrackingEnabled(Context context) {
		Boolean trackingEnabled = GoogleAdvertisingApi.isPlayTrackingEnabled(context.getApplicationContext());
		// A null result from the advertising API is reported as false.
		if(trackingEnabled == null) return false;
		return trackingEnabled;
	}

	/**
	 * @brief 检查Activity的合法性
	 * <br>
	 * @return
	 */
	public static boolean isValidActivity(Context context) {
		if (context == null) {
			return false;
		} else {
			// Only a MutableContextWrapper is unwrapped, and only one level. Other wrappers and
			// non-Activity contexts return false.
			if(context instanceof MutableContextWrapper){
				context = ((MutableContextWrapper) context).getBaseContext();
			}
			if(context instanceof  Activity) {
				Activity activity = (Activity) context;
				// The static type is Activity, so this calls the Activity overload rather than
				// recursing.
				return isValidActivity(activity);
			}
		}
		return false;
	}

	/**
	 * JSON格式的字符串，转成Map<String,String>类型的集合
	 * @param jsonString
	 * @return
	 */
	public static Map<String, String> jsonString2Map(String jsonString) {
		Map<String, String> map = new HashMap<String, String>();
		// Null or empty input gives an empty map and a warning.
		if(StringVerifyUtil.isEmpty(jsonString)){
			LogHelper.w(TAG,"the jsonString is null!");
			return map;
		}
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			Iterator<?> iterator = json.keys();
			while(iterator.hasNext()){
				String key = iterator.next().toString();
				// optString turns nested objects, arrays and numbers into their string form.
				map.put(key, json.optString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error the map is cleared, so callers get either every key or none.
			map.clear();
			return map;
		}
		return map;
	}

	public static String map2JSONString(Map<String, String> map) {
		if (map == null || map.isEmpty()) {
			return "";
		}
		JSONObject json = new JSONObject();
		try {
			for(String mapKey:map.keySet()){
				String key = mapKey == null ? "null" : mapKey;
				// Null values are written as the string "null". A failed put leaves the keys
				// already added in the returned string.
				json.put(key,map.get(mapKey) == null ?
						"null" : map.get(mapKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private static void dismissSafely(Dialog myDialogFragment) {
		try {
			// Any exception from dismiss is swallowed, so callers never see a failure.
			myDialogFragment.dismiss();
		} catch (Exception e) {
			//do nothing
		}
	}

	/**
	 * @brief 检查Activity的合法性
	 * <br>
	 * @return
	 */
	public static boolean isValidActivity(Activity activity) {
		if (activity == null) {
			LogHelper.e(TAG, "isValidActivity Activity is null!");
			return false;
		}
		// Returns false when the activity is finishing or destroyed.
		if (activity.isFinishing() || activity.isDestroyed()) {
			LogHelper.e(TAG, "isValidActivity Activity is invalid. "
					+ activity + " isFinishing-->" +activity.isFinishing()
					+ " isDestroyed-->" +activity.isDestroyed());
			return false;
		}
		return true;
	}
}
