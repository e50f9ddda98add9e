/*
 * Walks a web page's video upload from end to end. The demo opens a page, and its web chrome
 * client gets a file chooser request. The Video album choice is then answered with a local file,
 * and the page must receive a compressed copy of it. The video's metadata comes from
 * ShadowMediaMetadataRetriever, so the SDK's probe sees a 30-second 1280x720 mp4 at 4 Mbit/s.
 * VideoChooserParams stands in for the page's file input, and VideoCompressJobTest uses it as
 * well.
 */
package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** A web page's video upload: the file chooser, the video album, compression, the file handed back. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadJobTest {

    /**
     * Depth-first search for the first WebView under view; returns null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first Button whose text equals text exactly. contentEquals
     * compares against the CharSequence without converting it to a String.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedVideoIsCompressedAndReturnedToThePage() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        DemoTestSupport.api(activity).sqSDKOpenLink(activity, "http://127.0.0.1:18080/page/feedback", new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
            }
        });
        Intent open = DemoTestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        // setup takes the recorded intent through create, start and resume, so the page's web view
        // exists for the next lines.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView webView = findWebView(web.getWindow().getDecorView());
        assertNotNull(webView);

        File video = new File(web.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 64 KiB of zeros, that is 65536 bytes, which the length check at the end compares
            // against.
            out.write(new byte[64 * 1024]);
        }
        Uri videoUri = Uri.fromFile(video);
        DataSource source = DataSource.toDataSource(web, videoUri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // 4000000 is 4 Mbit/s; together with the 30 s duration, this is a video the test expects
        // to be compressed.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");

        AtomicReference<Uri[]> answer = new AtomicReference<>();
        // The page's callback only stores the array, and waitFor reads it back through
        // answer::get.
        ValueCallback<Uri[]> page = answer::set;
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onShowFileChooser(webView, page, new VideoChooserParams());
        Dialog chooser = ShadowDialog.getLatestDialog();
        button(chooser.getWindow().getDecorView(), "Video album").performClick();

        Intent pick = shadowOf(web).getNextStartedActivity();
        // The album choice must use the system photo picker action.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("video", videoUri));
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, picked);

        Uri[] result = DemoTestSupport.waitFor(answer::get);
        assertNotNull("no file handed to the page", result);
        // The first returned URI must be a real file at a new path, with the same 65536-byte
        // length as the source.
        File compressed = new File(result[0].getPath());
        assertTrue(compressed.getPath(), compressed.isFile());
        assertNotEquals(video.getPath(), compressed.getPath());
        assertEquals(video.length(), compressed.length());
    }

    /** What a page's file input asks for: one video. */
    static final class VideoChooserParams extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            // MODE_OPEN asks for a single file.
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"video/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            // With capture off, the chooser is not asked to record a new video.
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
