/*
 * Decides whether a reporting URL may be sent, returning true to intercept it. Three static sets
 * shared by all instances hold allowed host labels, allowed paths and blocked paths, and the add
 * methods only ever grow them. A URL passes only if its host label or its path is allowed and its
 * path is not blocked. With both allow sets empty, every URL is intercepted.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SDKTrackNetWorkInterceptor implements TrackNetworkInterceptor {
    private static final String TAG = "SDKTrackNetWorkInterceptor";

    /**
     * intercept compares these entries with the first dot-separated label only, so a full name
     * such as "a.b.com" stored here never matches, while "a" does.
     */
    private static final Set<String> REPORT_URL_ALLOW_HOST_LIST = new HashSet<>();
    private static final Set<String> REPORT_URL_ALLOW_PATH_LIST = new HashSet<>();
    private static final Set<String> REPORT_URL_BLOCK_PATH_LIST = new HashSet<>();

    public static void addAllowHosts(List<String> hosts) {
        if (hosts != null && !hosts.isEmpty()) {
            REPORT_URL_ALLOW_HOST_LIST.addAll(hosts);
        }
    }

    public static void addAllowPaths(List<String> paths) {
        LogHelper.d(TAG, "addAllowPaths paths = " + paths);
        if (paths != null && !paths.isEmpty()) {
            REPORT_URL_ALLOW_PATH_LIST.addAll(paths);
        }
    }


    public static void addBlockPaths(List<String> blockPaths) {
        LogHelper.d(TAG, "addBlockPaths paths = " + blockPaths);
        if (blockPaths != null && !blockPaths.isEmpty()) {
            REPORT_URL_BLOCK_PATH_LIST.addAll(blockPaths);
        }
    }

    public SDKTrackNetWorkInterceptor(){

    }

    private boolean isInBlockList(String realHostName, String path){
        if (REPORT_URL_BLOCK_PATH_LIST.isEmpty()) {
            return false;
        }
        // Blocking matches the exact path string only.
        if(REPORT_URL_BLOCK_PATH_LIST.contains(path)){
            return true;
        }
        return false;
    }
    private boolean isInWhiteList(String realHostName, String path){

        // With no allow entries at all nothing is allowed, so intercept blocks every URL.
        if (REPORT_URL_ALLOW_HOST_LIST.isEmpty() && REPORT_URL_ALLOW_PATH_LIST.isEmpty()) {
            return false;
        }

        return REPORT_URL_ALLOW_HOST_LIST.contains(realHostName)
                || REPORT_URL_ALLOW_PATH_LIST.contains(path);
    }

    @Override
    public boolean intercept(String url, String realHostName) {
        if (StringVerifyUtil.isEmpty(url)) {
            // 空字符串，直接拦截;
            LogHelper.w(TAG, "intercept url is empty");
            return true;
        }
        try{
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String host = uri.getHost();

            // Prefer the URL's own host name unless it is an IP address
            if (!NetUtil.isIP(host)) {
                // When the URL's host is an IP address, the realHostName passed in by the caller
                // is used instead.
                realHostName = host;
            }
            if (null != realHostName && realHostName.contains(".")) {
                // keep only the first label of the host name
                String[] arrays = realHostName.split("\\.");
                // For example, "log.example.com" becomes "log".
                realHostName = arrays[0];
            }

            // Blocking wins over allowing: a path found in both lists is intercepted.
            boolean isAllow = isInWhiteList(realHostName, path) && !isInBlockList(realHostName, path);
            if (!isAllow) {
                LogHelper.w(TAG, "url intercept！url = " + url);
            }

            return !isAllow;
        } catch (Exception ex) {
            LogHelper.e(TAG, "intercept error:" + ex.getMessage());
            // Any error during parsing or lookup intercepts the URL rather than letting it
            // through.
            return true;
        }
    }

}
