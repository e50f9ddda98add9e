/*
 * Stores two unsent startup reports through a DatastoreDao built on the Robolectric application.
 * It then checks that pending reports come back keyed by timestamp and that marking one by its
 * timestamp moves it to status 1. Deleting status 1 removes only that report. Each step depends on
 * the state left by the one before.
 */
package com.lanrato.riversdk.core.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Business reports that failed to send (startup, login, enter server) are kept in SQLite until
 * they are sent again; only unsent ones are offered for resending, and sent ones are cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatastoreDaoTest {

    /**
     * Every entry starts with consume status 0, the unsent state. Its timestamp becomes the key in
     * the map that getBizDataEntries returns.
     */
    private static BizDataEntry entry(String timestamp, String data) {
        BizDataEntry entry = new BizDataEntry();
        entry.setEventType(BizDataEntry.STARTUP);
        entry.setTimestamp(timestamp);
        entry.setUserId("u1");
        entry.setData(data);
        entry.setConsumeStatus(0);
        return entry;
    }

    @Test
    public void unsentReportsAreOfferedUntilMarkedSentThenCleared() {
        DatastoreDao dao = new DatastoreDao(RuntimeEnvironment.getApplication());
        dao.insertBizEntry(entry("1700000000001", "{\"a\":1}"));
        dao.insertBizEntry(entry("1700000000002", "{\"b\":2}"));

        Map<String, String> pending = dao.getBizDataEntries();
        assertEquals(2, pending.size());
        assertEquals("{\"a\":1}", pending.get("1700000000001"));

        // After this, the first report no longer counts as pending, and exactly one row has status
        // 1.
        dao.updateBizEntryStatus("1700000000001");
        pending = dao.getBizDataEntries();
        assertFalse(pending.containsKey("1700000000001"));
        assertTrue(pending.containsKey("1700000000002"));
        assertEquals(1, dao.getBizDataCountByStatus(1));

        // Deletes by status, so the report still at status 0 survives and its count stays 1.
        dao.delBizDatum(1);
        assertEquals(0, dao.getBizDataCountByStatus(1));
        assertEquals(1, dao.getBizDataCountByStatus(0));
    }
}
