/*
 * Static helpers that build query URLs from parameter collections and launch web content. The
 * parse methods share one shape: take a base URL, add '?' or '&' depending on whether it already
 * has a query, add each entry as key=URL-encoded value followed by '&', then drop the last
 * character. openBrowser passes a rewritten link to an external viewer. openWebView starts
 * WebViewActivity with extras whose keys IContentView reads back from its DataBundle.
 * getUrlCachePath maps a remote URL to a file under the SD cache directory.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.host.dr.HostDRManager;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDUrlCache;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

@SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
public abstract class WebViewUtil {

    public static final String TAG = WebViewUtil.class.getSimpleName();

    public enum WebType {
        CUSTOM                  /*自定义*/,
        FAQ                     /*投诉*/,
        RECHARGE                /*充值*/,
        SELECT_RECHARGE         /*充值*/,
        ACCOUNT                 /*账号安全*/,
        UPDATE                  /*Update*/,
        AUTOCHAT                /*自动客户*/,
        FIND_PWD                /*找回密码*/,
        CHATVIP,
        ANNOUNCEMENT            /*公告*/,
        USERCENTER_BIND         /*用户中心绑定*/,
        FLOATVIEW_MENU          /*按钮*/,
        NOTIFICATION_FUNCTION   /*通知个人中心跳转*/,
        SERVICE                 /*协议*/,
        PRIVACY                 /*隐私条款*/,
        BBS                     /*论坛*/,
        WRITE_USER_INFO         /*用户征集*/,
    }

    // 投诉
    public static final String FAQ = "FAQ";

    // 提交投诉
    public static final String SUBMIT = "submit";

    // 投诉结果
    public static final String RESULTS = "results";

    // 联系方式
    public static final String CONTACT = "contact";

    /**
     * @return 系统版本号：Android 为 1
     */
    public static String getPhoneVersion() {
        // A constant; no device query is made.
        return "1";
    }

    public static String getUrlCachePath(String netUrl) {
        if (TextUtils.isEmpty(netUrl)) {
            return null;
        }

        String fileName = netUrl.substring(netUrl.lastIndexOf("/") + 1);
        StringBuilder sb = new StringBuilder();
        sb.append(SDUrlCache.getInstance().getSDCachePath()).append(File.separator)
                .append(fileName);

        return sb.toString();
    }

    public static void openBrowser(Activity activity, String url) {
        LogHelper.i(TAG, "openBrowser activity=" + activity + " url = " + url);
        // Only ActivityNotFoundException is caught, so a device with no app for ACTION_VIEW only
        // prints the stack trace. Nothing is started when the rewritten URL is empty or activity
        // is null.
        try {
            // 如果是外链，替换成品牌域名
            String brandUrl = HostDRManager.getInstance().replaceWebLink2BrandHost(url);
            if (StringVerifyUtil.isNotEmpty(brandUrl) && activity != null) {
                Uri uri = Uri.parse(brandUrl);
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(uri);
                activity.startActivity(it);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void openWebView(Activity activity, String url) {
        LogHelper.i(TAG, "openWebView activity=" + activity + " url = " + url);
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }
        // These keys match the ones IContentView.initJSData reads. With both names empty,
        // initJSData skips creating a new JS interface object.
        Intent intent = new Intent(activity, WebViewActivity.class);

        intent.putExtra("JS_METHOD_CLASS_PATH", "");
        intent.putExtra("INJECT_OBJECT_NAME", "");
        intent.putExtra("URL", url);

        activity.startActivity(intent);
    }

    /**
     * 取出 Bundle 中的 url 字段，将其余参数拼接到 url 上（保留 # 后的片段）
     *
     * @param bundle Bundle
     * @return string
     */
    public static String parseBundle2URL(Bundle bundle) {
        String result = "";
        if (bundle != null && !bundle.isEmpty() && bundle.containsKey("url")) {
            String baseUrl;
            // A null url value becomes "", which leads to the empty result below.
            if (bundle.get("url") == null) {
                baseUrl = "";
            } else {
                baseUrl = bundle.get("url").toString();
            }

            bundle.remove("url");

            String argsFragment = "";
            // The fragment is cut off first and added back at the very end, so the parameters land
            // before the '#'.
            if (baseUrl.contains("#")) {
                int indexFragmentSeprator = baseUrl.indexOf("#");
                argsFragment = baseUrl.substring(indexFragmentSeprator);
                baseUrl = baseUrl.substring(0, indexFragmentSeprator);
            }

            if (StringVerifyUtil.isEmpty(baseUrl)) {
                return result;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(baseUrl);
            if (!baseUrl.contains("?")) {
                sb.append("?");
            } else {
                sb.append("&");
            }

            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                try {
                    // Values are encoded as UTF-8 form data, so spaces become '+'. Keys are added
                    // as they are, and a null value gives an empty "key=".
                    sb.append(key).append("=").append(
                            value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8")).append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            sb.deleteCharAt(sb.length() - 1);
            sb.append(argsFragment);

            result = sb.toString();
        }

        return result;
    }

    /**
     * 取出 MAP 中的 url 字段，将其余参数拼接到 url 上（保留 # 后的片段）
     *
     * @param maps Map
     * @return string
     */
    public static String parseMap2URLString(Map<String, String> maps) {
        String result = "";
        if (maps != null && !maps.isEmpty() && maps.containsKey("url")) {
            // The url entry is removed from the caller's map only when its value is non-null. A
            // null value keeps the entry and then returns the empty result below.
            String baseUrl = maps.get("url") == null ? "" : maps.remove("url");

            String argsFragment = "";
            if (baseUrl.contains("#")) {
                int indexFragmentSeprator = baseUrl.indexOf("#");
                argsFragment = baseUrl.substring(indexFragmentSeprator);
                baseUrl = baseUrl.substring(0, indexFragmentSeprator);
            }

            if (StringVerifyUtil.isEmpty(baseUrl)) {
                return result;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(baseUrl);
            if (!baseUrl.contains("?")) {
                sb.append("?");
            } else {
                sb.append("&");
            }

            for (Map.Entry<String, String> map : maps.entrySet()) {
                try {
                    sb.append(map.getKey()).append("=").append(
                            map.getValue() == null ? "" : URLEncoder.encode(map.getValue(), "UTF-8")).
                            append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            sb.deleteCharAt(sb.length() - 1);
            sb.append(argsFragment);
            result = sb.toString();
        }
        return result;
    }

    /**
     * 取出 MAP 中的 url 字段，将其余参数拼接到 url 上
     *
     * @param maps Map
     * @return string
     */
    public static String parseMap2URL(Map<String, Object> maps) {
        String result = "";
        if (maps != null && !maps.isEmpty() && maps.containsKey("url")) {
            // Unlike parseMap2URLString, any '#' fragment stays inside baseUrl. Values of any type
            // go through toString before encoding.
            String baseUrl = maps.get("url") == null ? "" : maps.remove("url").toString();

            if (StringVerifyUtil.isEmpty(baseUrl)) {
                return result;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(baseUrl);
            if (!baseUrl.contains("?")) {
                sb.append("?");
            } else {
                sb.append("&");
            }

            for (Map.Entry<String, Object> map : maps.entrySet()) {
                try {
                    sb.append(map.getKey()).append("=").append(
                            map.getValue() == null ? "" : URLEncoder.encode(map.getValue().toString(), "UTF-8")).
                            append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            sb.deleteCharAt(sb.length() - 1);
            result = sb.toString();
        }
        return result;
    }


    /**
     * 将 MAP 中的键值写入 Bundle
     *
     * @param maps MAP
     * @param args ARG
     * @return Bundle
     */
    public static Bundle parseMap2Bundle(Map<String, String> maps, Bundle args) {

        // When maps is null or empty, args is returned as passed, which may be null. Otherwise a
        // new Bundle is created only if args is null. Entries overwrite keys of the same name
        // already in args.
        if (maps != null && !maps.isEmpty()) {
            if (args == null) {
                args = new Bundle();
            }

            for (String key : maps.keySet()) {
                args.putString(key, maps.get(key));
            }
        }

        return args;
    }

    /**
     * 将 Bundle 中的参数拼接到 baseUrl 上
     *
     * @param baseUrl base
     * @param args    args
     * @return string
     */
    public static String parseBundle2URL(String baseUrl, Bundle args) {
        String result = "";
        if (StringVerifyUtil.isEmpty(baseUrl)) {
            return result;
        }

        // Unlike the single-argument overload, baseUrl is not split at '#' and args is left
        // unchanged. An empty args returns baseUrl as it is.
        if (args == null || args.isEmpty()) {
            result = baseUrl;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(baseUrl);
            if (!baseUrl.contains("?")) {
                sb.append("?");
            } else {
                sb.append("&");
            }

            for (String key : args.keySet()) {
                Object value = args.get(key);
                try {
                    sb.append(key).append("=").append(
                            value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8")).
                            append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            sb.deleteCharAt(sb.length() - 1);
            result = sb.toString();
        }

        return result;
    }

}
