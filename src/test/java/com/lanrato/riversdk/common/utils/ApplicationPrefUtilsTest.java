/*
 * Writes settings through ApplicationPrefUtils and reads them back with a Robolectric application
 * context. The later two tests first write with a null context, confirm nothing reached the file,
 * then make one write with a context and check which of the parked and new values end up stored.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ApplicationPrefUtils keeps the SDK's settings, and parks writes made before a context exists
 * until the next write for the same file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationPrefUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsAndReturnsValues() {
        // The three-argument setString writes to the default preferences, while the four-argument
        // calls name a file, here loginCache.
        ApplicationPrefUtils.setString(context, "lastAccount", "river01");
        ApplicationPrefUtils.setInt(context, "loginCache", "loginType", 3);
        ApplicationPrefUtils.setBoolean(context, "loginCache", "autoLogin", true);

        assertEquals("river01", ApplicationPrefUtils.getString(context, "lastAccount", ""));
        assertEquals(3, ApplicationPrefUtils.getInt(context, "loginCache", "loginType", 0));
        assertTrue(ApplicationPrefUtils.getBoolean(context, "loginCache", "autoLogin", false));
        // the tagged file and the default preferences are separate stores
        assertEquals("", ApplicationPrefUtils.getString(context, "loginCache", "lastAccount", ""));

        // After remove, the getter returns the default passed in, 0, not the earlier 3.
        ApplicationPrefUtils.remove(context, "loginCache", "loginType");
        assertEquals(0, ApplicationPrefUtils.getInt(context, "loginCache", "loginType", 0));
    }

    @Test
    public void valueSavedWithoutContextIsWrittenWithNextSaveOfItsFile() {
        ApplicationPrefUtils.setString(null, "earlyFile", "queued", "1");
        ApplicationPrefUtils.setString(null, "earlyFile", "same", "old");
        // Parked writes are not visible to readers until a write with a context arrives for that
        // file.
        assertEquals("", ApplicationPrefUtils.getString(context, "earlyFile", "queued", ""));

        // This write flushes the file's parked values: queued appears as "1", while same holds
        // "new" rather than the parked "old", so the current write wins on a shared key.
        ApplicationPrefUtils.setString(context, "earlyFile", "same", "new");

        assertEquals("1", ApplicationPrefUtils.getString(context, "earlyFile", "queued", ""));
        assertEquals("new", ApplicationPrefUtils.getString(context, "earlyFile", "same", ""));
    }

    @Test
    public void bundleSavedWithoutContextDoesNotOverwriteNewerValues() {
        Bundle early = new Bundle();
        early.putString("a", "1");
        early.putString("b", "2");
        early.putString("c", "3");
        ApplicationPrefUtils.setBundle(null, "bundleFile", early);

        Bundle later = new Bundle();
        later.putString("a", "10");
        later.putString("b", "20");
        ApplicationPrefUtils.setBundle(context, "bundleFile", later);

        assertEquals("10", ApplicationPrefUtils.getString(context, "bundleFile", "a", ""));
        assertEquals("20", ApplicationPrefUtils.getString(context, "bundleFile", "b", ""));
        // c comes only from the parked bundle and is kept, while a and b from the later bundle
        // replace the parked 1 and 2.
        assertEquals("3", ApplicationPrefUtils.getString(context, "bundleFile", "c", ""));
    }
}
