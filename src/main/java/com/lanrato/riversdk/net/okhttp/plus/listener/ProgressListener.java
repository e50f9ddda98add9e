/*
 * Hears the bytes written or read so far; called on the network thread.
 */
package com.lanrato.riversdk.net.okhttp.plus.listener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

public interface ProgressListener {

    void onProgress(Progress progress);
}
