/*
 * Checks which requests WebViewCacheInterceptor answers from files placed directly in a cache
 * directory. setUp puts the Robolectric application into the SDK's static field and builds a
 * subclass with a default CacheExtensionConfig and a cache path under the app's cache dir. Tests
 * write files with cache, call openIntercept and read the returned response with read. The last
 * test installs the same interceptor into the shared WebViewCacheInterceptorInst and checks its
 * preload and intercept decisions.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The web resource cache answers a web view's request from the local cache: static resources by
 * file name, listed pages by the MD5 of their address, never media, and only once interception
 * is opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewCacheInterceptorTest {

    /**
     * The files written by cache and the path handed to the interceptor point at this same
     * directory.
     */
    private File cacheDir;
    private WebViewCacheInterceptor interceptor;

    /** The concrete interceptors only add how the resource list is fetched. */
    private static class TestInterceptor extends WebViewCacheInterceptor {
        TestInterceptor(InterceptorConfig config) {
            super(config);
        }

        @Override
        public void getStaticResourceList(ResultCallback<CacheEntryData> event) {
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SD cache reads the SDK's application, which the game's Application normally hands over.
        Field field = RiverSDKApplicationProxy.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(null, app);
        cacheDir = new File(app.getCacheDir(), "global");
        // The default CacheExtensionConfig decides which extensions count as cacheable, which is
        // why .mp4 is refused later while .js, .png and .css are accepted.
        interceptor = new TestInterceptor(new WebViewCacheInterceptor.InterceptorConfig(app)
                .setCacheExtensionConfig(new CacheExtensionConfig())
                .setCachePath(cacheDir.getAbsolutePath()));
    }

    /**
     * Writes UTF-8 bytes under the given name. FileOutputStream throws FileNotFoundException if
     * cacheDir does not exist by then.
     */
    private void cache(String fileName, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Collects all bytes in 256-byte chunks and decodes once at the end, so a multi-byte character
     * split across chunks stays intact.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void cachedScriptIsServedOnlyOnceInterceptionIsOpened() throws Exception {
        cache("app.js", "console.log('cached')");
        String url = "https://cdn.example.test/faq/js/app.js";

        // The file is already cached, yet nothing is served before openIntercept.
        assertNull(interceptor.interceptRequest(url));

        interceptor.openIntercept();
        WebResourceResponse response = interceptor.interceptRequest(url);
        assertNotNull(response);
        // The type is derived from the .js ending of the address.
        assertEquals("application/javascript", response.getMimeType());
        assertEquals("console.log('cached')", read(response.getData()));
    }

    @Test
    public void listedPageIsServedAsHtmlFromTheFileNamedByItsAddress() throws Exception {
        String page = "https://support.example.test/faq/index.html";
        // A listed page's file is named by the MD5 of its address without query, plus ".html".
        cache(MD5Util.getMd5(page) + ".html", "<html>faq</html>");
        interceptor.setHtmlList(Collections.singletonList(page));
        interceptor.openIntercept();

        // With ?lang=en appended, the same file is still found, so the query is ignored when the
        // listed page is looked up.
        WebResourceResponse response = interceptor.interceptRequest(page + "?lang=en");
        assertNotNull(response);
        assertEquals("text/html", response.getMimeType());
        assertEquals("<html>faq</html>", read(response.getData()));

        response = interceptor.interceptRequest(page);
        assertNotNull(response);
        assertEquals("text/html", response.getMimeType());
        assertEquals("<html>faq</html>", read(response.getData()));
    }

    @Test
    public void mediaAndNonHttpAddressesAreLeftToTheNetwork() throws Exception {
        cache("intro.mp4", "video");
        cache("logo.png", "png");
        interceptor.openIntercept();

        // intro.mp4 is cached but still not served, because media is excluded.
        assertNull(interceptor.interceptRequest("https://cdn.example.test/intro.mp4"));
        // A file: address is not intercepted even though logo.png is cached.
        assertNull(interceptor.interceptRequest("file:///android_asset/logo.png"));
        // Served although the path contains /img/, because static files are looked up by file name
        // only.
        assertNotNull(interceptor.interceptRequest("https://cdn.example.test/img/logo.png"));
    }

    @Test
    public void sharedInterceptorAnswersWithTheInstalledInterceptorsRules() {
        WebViewCacheInterceptorInst inst = WebViewCacheInterceptorInst.getInstance();
        // init installs this interceptor into the shared instance, whose answers then follow its
        // rules.
        inst.init(interceptor);
        interceptor.openIntercept();

        // true for main.css although no such file is cached, so these checks depend on the address
        // alone, not on what is stored.
        assertTrue(inst.showPreload("https://cdn.example.test/css/main.css"));
        assertFalse(inst.showPreload("https://cdn.example.test/intro.mp4"));
        assertTrue(inst.showIntercept("https://cdn.example.test/css/main.css"));
        assertFalse(inst.showIntercept("https://cdn.example.test/intro.mp4"));
    }
}
