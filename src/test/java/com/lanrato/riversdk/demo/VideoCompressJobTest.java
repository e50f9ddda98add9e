/*
 * Feeds a web page's file chooser a picked video whose metadata is faked through
 * ShadowMediaMetadataRetriever, then checks what the page and the user see. uploadVideo does the
 * whole walk, from opening the page to the album result, and returns a PageAnswer. The tests then
 * check the files handed back, the tip dialog or toast, and whether a compressed copy was written.
 * The duration limit is read from VideoCompressConfigManager, so the expected tip text follows
 * whatever config that singleton holds.
 */
package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.manager.VideoCompressConfigManager;
import com.lanrato.riversdk.video.model.CompressVideoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules of a web page's video upload (the whole upload: VideoUploadJobTest): a video outside
 * the configured limits is refused with the tip, a video that cannot be probed gives the failure
 * toast; in both cases the page gets no file and nothing is compressed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressJobTest {

    /** What the page's file input got: answered, and the files (null when none). */
    private static final class PageAnswer {
        /**
         * Set whenever the page's callback runs, so a null file array can be told apart from no
         * answer at all.
         */
        final AtomicBoolean answered = new AtomicBoolean();
        final AtomicReference<Uri[]> files = new AtomicReference<>();
        /**
         * Kept so that compressedOutputExists can look in this Activity's storage.
         */
        WebViewActivity web;
    }

    /**
     * Depth-first search for the first view of the given type whose text contains text; a null
     * text matches any view of that type. A non-null text casts the view to TextView, so it needs
     * a TextView type such as Button.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a page, picks the named video from the video album as a user would, waits for the answer. */
    private static PageAnswer uploadVideo(String name, String durationMillis, String bitrate) throws Exception {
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
        PageAnswer answer = new PageAnswer();
        answer.web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView webView = find(answer.web.getWindow().getDecorView(), WebView.class, null);

        // The file holds 16 KiB of zeros. Its content does not matter, because the probe is
        // answered by the shadow metadata registered below.
        File video = new File(answer.web.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16 * 1024]);
        }
        Uri videoUri = Uri.fromFile(video);
        // The shadow keys the metadata by this data source, so the probe sees it only when it
        // opens the same URI.
        DataSource source = DataSource.toDataSource(answer.web, videoUri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMillis);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // A 1280x720 mp4 is described; the duration and bitrate come from the caller, which is how
        // each test picks its case.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, bitrate);

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The chooser is called directly, with a callback that records the files and marks the
        // page as answered.
        chrome.onShowFileChooser(webView, files -> {
            answer.files.set(files);
            answer.answered.set(true);
        }, new VideoUploadJobTest.VideoChooserParams());
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser shows a dialog. Its Video album button starts the pick intent, which the
        // next lines answer with the video's URI as clip data.
        find(chooser.getWindow().getDecorView(), android.widget.Button.class, "Video album").performClick();
        Intent pick = shadowOf(answer.web).getNextStartedActivity();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("video", videoUri));
        shadowOf(answer.web).receiveResult(pick, Activity.RESULT_OK, picked);

        // This only waits for an answer; whether any files came back is left to the caller.
        assertNotNull("the page got no answer", DemoTestSupport.waitFor(() -> answer.answered.get() ? true : null));
        return answer;
    }

    private static boolean compressedOutputExists(Activity activity, String name) {
        // Compressed copies are searched for under the external files dir, or the internal files
        // dir when there is none, in a videos folder one level down.
        File base = activity.getExternalFilesDir(null) != null ? activity.getExternalFilesDir(null) : activity.getFilesDir();
        File[] dirs = base.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (new File(new File(dir, "videos"), name).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void videoOverTheDurationLimitIsRefusedWithTheTip() throws Exception {
        CompressVideoConfig config = VideoCompressConfigManager.INSTANCE.getVideoConfig();
        // For example, a max duration of 5 minutes gives 5 × 60000 + 1000 = 301000 ms, one second
        // over the limit.
        long overLimit = config.getMaxDuration() * 60_000L + 1_000L;

        PageAnswer answer = uploadVideo("long.mp4", String.valueOf(overLimit), "4000000");

        assertNull(answer.files.get());
        TextView tip = DemoTestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The tip is the first text view in the latest dialog that contains " MB".
            return dialog == null ? null : find(dialog.getWindow().getDecorView(), TextView.class, " MB");
        });
        assertNotNull("no tip shown", tip);
        String text = tip.getText().toString();
        // The tip must name both limits from the same config: the size in MB and the duration in
        // minutes.
        assertTrue(text, text.contains(config.getMaxSize() + " MB"));
        assertTrue(text, text.contains(config.getMaxDuration() + " minutes"));
        assertFalse(compressedOutputExists(answer.web, "long.mp4"));
    }

    @Test
    public void videoThatCannotBeProbedGivesTheFailureToast() throws Exception {
        // The duration is a short 30 seconds, so the zero bitrate is the only thing that sets this
        // case apart.
        PageAnswer answer = uploadVideo("noinfo.mp4", "30000", "0");

        assertNull(answer.files.get());
        assertEquals("The video could not be compressed", ShadowToast.getTextOfLatestToast());
        assertFalse(compressedOutputExists(answer.web, "noinfo.mp4"));
    }
}
