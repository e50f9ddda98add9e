/*
 * Drives the shared PopupScoreManager with a one-item rating config and counts the dialogs that
 * Robolectric's ShadowDialog records. setUp builds a fresh Activity and removes any local config
 * before installing CONFIG, so earlier state does not affect which item is picked. Each trigger
 * passes an event name, an event value and an action id, and only an item with that action id may
 * prompt. idleMainLooper runs the work posted to the main thread so the dialog actually shows.
 * Declining through the dialog's "Later" button lets the next trigger prompt again.
 */
package com.lanrato.riversdk.core.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A TCA action shows the rating prompt of the score item with its action id, one prompt at a time,
 * and an invalid config switches the prompts off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupScoreManagerTest {

    /**
     * One item with popupType 1 and action id 7, triggered by level_up with value 10. Its
     * cancelText "Later" is the label findButton looks for.
     */
    private static final String CONFIG = "[{\"popupType\":\"1\",\"tcaActionId\":\"7\",\"goodScore\":\"4\","
            + "\"eventName\":\"level_up\",\"eventValue\":\"10\","
            + "\"showInfo\":{\"title\":\"Enjoying the game?\",\"content\":\"Rate us\",\"confirmText\":\"Rate\",\"cancelText\":\"Later\"}}]";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupScoreManager.INSTANCE.removeLocalConfig(activity);
        PopupScoreManager.INSTANCE.setSDKPopupScoreConfig(activity, new JSONArray(CONFIG));
    }

    /**
     * Depth-first search of the view tree for a Button with exactly this text, returning null if
     * none is found. contentEquals compares the button's CharSequence without converting it first.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void onlyTheItemWithTheActionIdIsPromptedAndOnlyOnceAtATime() {
        // Event name and value match, but action id 8 belongs to no item, so nothing is shown.
        PopupScoreManager.INSTANCE.tcaShowPopupScoreDialog(activity, "level_up", "10", 8);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        PopupScoreManager.INSTANCE.tcaShowPopupScoreDialog(activity, "level_up", "10", 7);
        ShadowLooper.idleMainLooper();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());

        PopupScoreManager.INSTANCE.tcaShowPopupScoreDialog(activity, "level_up", "10", 7);
        // A second trigger while the first prompt is open adds no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Declining ends the prompt's chain, so the next trigger may prompt again.
        findButton(prompt.getWindow().getDecorView(), "Later").performClick();
        PopupScoreManager.INSTANCE.tcaShowPopupScoreDialog(activity, "level_up", "10", 7);
        // getShownDialogs counts every dialog shown so far, so 2 means one new prompt after
        // declining.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anItemWithNoPromptForItsTypeDoesNotBlockTheNextPrompt() throws Exception {
        // Makes a copy of the item with popupType 3 and action id 9.
        String otherType = CONFIG.replace("\"popupType\":\"1\",\"tcaActionId\":\"7\"",
                "\"popupType\":\"3\",\"tcaActionId\":\"9\"");
        PopupScoreManager.INSTANCE.setSDKPopupScoreConfig(activity,
                new JSONArray("[" + otherType.substring(1, otherType.length() - 1) + "," + CONFIG.substring(1)));

        PopupScoreManager.INSTANCE.tcaShowPopupScoreDialog(activity, "level_up", "10", 9);
        PopupScoreManager.INSTANCE.tcaShowPopupScoreDialog(activity, "level_up", "10", 7);
        ShadowLooper.idleMainLooper();
        // The id 9 trigger shows nothing, yet the id 7 prompt still appears, so exactly one dialog
        // is shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anInvalidConfigSwitchesThePromptOff() throws Exception {
        // An empty array is the invalid config here. After it, id 7 no longer prompts even though
        // it was configured in setUp.
        PopupScoreManager.INSTANCE.setSDKPopupScoreConfig(activity, new JSONArray());

        PopupScoreManager.INSTANCE.tcaShowPopupScoreDialog(activity, "level_up", "10", 7);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
