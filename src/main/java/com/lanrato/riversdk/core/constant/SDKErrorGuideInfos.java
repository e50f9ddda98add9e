/*
 * Guidance messages for SDK error codes, keyed by status code or server code. Channels fill the
 * map at start-up; SDKCallbackProxy reads it to show a guide dialog for an error.
 */
package com.lanrato.riversdk.core.constant;

import android.util.SparseArray;

public class SDKErrorGuideInfos {

    public static final SparseArray<String> mGuideInfos = new SparseArray<>();
}
