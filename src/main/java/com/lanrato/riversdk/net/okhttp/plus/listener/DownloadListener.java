/*
 * Callback of a file download into destFileDir/destFileName: onUIStart when the response starts,
 * onUIProgress while the body is read, then onUIFinish followed by onSuccess with the saved file
 * or onFailure, all on the main thread.
 */
package com.lanrato.riversdk.net.okhttp.plus.listener;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.model.OkResponse;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Acting as both Callback and ProgressListener lets one object be enqueued and also receive read
 * progress for the same download.
 */
public abstract class DownloadListener implements Callback, ProgressListener {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final String destFileDir;
    private final String destFileName;
    /**
     * Touched only by onProgress. Its first call posts onUIStart once, before the first
     * onUIProgress, since both go through the same main-thread handler in order. If no progress is
     * ever reported, onUIStart never runs.
     */
    private boolean started;

    public DownloadListener(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onUIStart();

    public abstract void onUIProgress(Progress progress);

    public abstract void onUIFinish();

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    @Override
    public void onProgress(final Progress progress) {
        if (!started) {
            started = true;
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onUIStart();
                }
            });
        }
        // Each event posts its own runnable. Progress has only final fields, so each posted object
        // keeps the numbers of its own read.
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onUIProgress(progress);
            }
        });
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        fail(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // A non-2xx answer is never saved. It fails with the "[code]message" text, for example
            // "[404]Not Found".
            if (!response.isSuccessful()) {
                fail(new IOException(OkResponse.from(response).codePlusMsg()));
                return;
            }
            // saveFile reads the whole body on this network thread, and progress events fire
            // during its copy loop.
            final File file = saveFile(response);
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // onUIFinish always runs before the result callback, on success just as in
                    // fail().
                    onUIFinish();
                    onSuccess(file);
                }
            });
        } catch (IOException e) {
            fail(e);
        } finally {
            // Runs after saving or failing, so the body is closed whichever way onResponse leaves.
            response.close();
        }
    }

    /**
     * Every failure path (transport, non-2xx, write error) ends here: onUIFinish, then onFailure,
     * on the main thread.
     */
    private void fail(final Exception e) {
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onUIFinish();
                onFailure(e);
            }
        });
    }

    private File saveFile(Response response) throws IOException {
        File dir = new File(destFileDir);
        // The mkdirs result is not checked. If the folder still does not exist, FileOutputStream
        // throws FileNotFoundException, an IOException, which onResponse turns into fail().
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // FileOutputStream without append overwrites any existing file of this name.
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            // Copies in 8 KiB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // Both streams are closed even when a write throws.
            out.close();
            in.close();
        }
        return file;
    }
}
