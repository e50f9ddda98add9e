/*
 * Inspects an inbound intent, stores its data URI as the deep link URL and records which kind of
 * deep link it was. It checks the app-link target URL first, then the Google match, then the LINE
 * match.
 */
package com.lanrato.riversdk.core.controler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.lanrato.riversdk.core.model.UserInformation;

public class IntentRequest {

    private static boolean isGoogleIntent(Intent inboundIntent) {
        Uri outBoundUri = inboundIntent.getData();
        if (outBoundUri == null) {
            return false;
        }
        
        String url = outBoundUri.toString();
        // This is a plain substring test on the whole URI string, so any URI that contains
        // "google" anywhere (host, path or query) counts.
        if (url.contains("google")) {
            return true;
        }
        
        return false;
    }

    private static boolean isLineIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        
        String uriString = uri.toString();
        if (uriString.contains("line")) {
            return true;
        }
        return false;
    }

    public static void handleInboundIntent(Context context, Intent intent) {
        // Resolved before the null check on intent. A non-null target URL wins over both substring
        // tests, so a URI that also contains "google" or "line" still gets flag 1.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, intent);
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                UserInformation.getInstance().setDeepLinkURL(context, uri.toString());
            }
        }
        // deep link flag: 1 = app link, 2 = google, 3 = line
        if (null != targetUrl) {
            UserInformation.getInstance().setDeeplinkFlag(context, 1);
        } else if (isGoogleIntent(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(context, 2);
        } else if (isLineIntent(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(context, 3);
        }
    }
}
