/*
 * Checks how GlobalDomainManager.init fills a caller-supplied map of DomainInfo from the
 * comma-separated g1_sdk_default_host string. Each test replaces only that one string, through a
 * wrapping context, so all other resources stay as packaged. The first host is stored with
 * priority 9 and a second one with priority 6.
 */
package com.lanrato.riversdk.global.net.host;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * GlobalDomainManager takes the API hosts from the string g1_sdk_default_host: the first one is
 * the domain in use, the others are kept as fallbacks, and an IP host is reached over http.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalDomainManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A context whose g1_sdk_default_host reads as the given value. */
    private Context withDefaultHost(final String hosts) {
        // The override has to reuse the application's own resources for everything except the one
        // host string.
        final Resources base = context.getResources();
        // The id is looked up by name at run time, so the override matches exactly the id that
        // init reads.
        final int hostId = base.getIdentifier("g1_sdk_default_host", "string", context.getPackageName());
        // A new Resources built on the same assets, metrics and configuration behaves like the
        // original for every other lookup.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == hostId ? hosts : super.getString(id);
            }
        };
        return new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void firstConfiguredHostIsTheDomainInUseAndTheOthersAreFallbacks() {
        GlobalDomainManager manager = new GlobalDomainManager();
        Map<String, DomainInfo> domains = new HashMap<>();

        // init fills the map passed in, so a fresh empty map lets the test see exactly which
        // entries it added.
        manager.init(withDefaultHost("api-a.example,api-b.example"), domains, new HashSet<String>());

        assertEquals("api-a.example", manager.getDefaultDomain());
        assertEquals(2, domains.size());
        // Priorities come out as first host 9 and second host 6.
        assertEquals(9, domains.get("api-a.example").getPriority());
        assertEquals(6, domains.get("api-b.example").getPriority());
        assertEquals("api-b.example", domains.get("api-b.example").getDomain());
    }

    @Test
    public void configuredIpHostIsReachedOverHttp() {
        GlobalDomainManager manager = new GlobalDomainManager();
        Map<String, DomainInfo> domains = new HashMap<>();

        manager.init(withDefaultHost("127.0.0.1:18080"), domains, new HashSet<String>());

        assertEquals("127.0.0.1:18080", manager.getDefaultDomain());
        DomainInfo info = domains.get("127.0.0.1:18080");
        assertEquals(9, info.getPriority());
        assertEquals("http://", info.getScheme());
    }
}
