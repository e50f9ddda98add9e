/*
 * Picks the request class for a message from its getRequestMethod code: the sync factory accepts 1
 * (GET) and 3 (POST), the async factory accepts 2 (GET), 4 (POST), 5 (upload) and 6 (download).
 * Any other code, including one meant for the other factory, yields null, so callers must check
 * the result before using it.
 */
package com.lanrato.riversdk.core.net.requests;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.requests.async.AsyncGetRequest;
import com.lanrato.riversdk.core.net.requests.async.AsyncPostRequest;
import com.lanrato.riversdk.core.net.requests.async.BaseAsyncRequest;
import com.lanrato.riversdk.core.net.requests.async.DownloadRequest;
import com.lanrato.riversdk.core.net.requests.async.UploadRequest;
import com.lanrato.riversdk.core.net.requests.sync.BaseSyncRequest;
import com.lanrato.riversdk.core.net.requests.sync.SyncGetRequest;
import com.lanrato.riversdk.core.net.requests.sync.SyncPostRequest;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;

public class RequestFacroty {
    public RequestFacroty() {
    }

    public static BaseSyncRequest createSyncRequest(OkHttpProxy proxy, NetRequestMessage message) {
        // Codes 2 and 4 share the default branch and return null here; createAsyncRequest is the
        // one that handles them.
        switch(message.getRequestMethod()) {
        case 1:
            return new SyncGetRequest(proxy);
        case 2:
        case 4:
        default:
            return null;
        case 3:
            return new SyncPostRequest(proxy);
        }
    }

    public static BaseAsyncRequest createAsyncRequest(OkHttpProxy proxy, NetRequestMessage message) {
        // Codes 1 and 3 reach default and return null; createSyncRequest is the one that handles
        // them.
        switch(message.getRequestMethod()) {
        case 2:
            return new AsyncGetRequest(proxy);
        case 4:
            return new AsyncPostRequest(proxy);
        case 5:
            return new UploadRequest(proxy);
        case 6:
            return new DownloadRequest(proxy);
        default:
            return null;
        }
    }
}
