/*
 * Starts an in-process JDK HttpServer on the loopback address that logs each request into received
 * as one line, "METHOD URI sign=… intercepted=… body=…", and answers 200 with {"result":1}. The
 * test sends a GET and then a POST through OkHttpProxy and compares the logged lines. The handler
 * adds its line before it sends the response, and execute() returns only after the response
 * arrives. So by the time a call returns, its line is already in received.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The SDK's HTTP client: GET sends params in the query, POST as a form body, both with the given
 * headers, and every call passes the interceptors added through the builder. A local server on
 * the loopback address records what arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpProxyTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server on a fresh port.
     */
    private HttpServer server;
    /**
     * Lines are kept in arrival order: index 0 is the GET and index 1 the POST.
     */
    private final List<String> received = new ArrayList<String>();
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system pick a free port, and a backlog of 0 asks for the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context catches every path, so both /sdk/startup and /login/sdk_login reach this
        // handler.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // The body is read until -1; for the GET it is empty, so that line ends in "body=".
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            // getFirst returns null for an absent header, which would be logged as "sign=null" or
            // "intercepted=null".
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " sign=" + exchange.getRequestHeaders().getFirst("X-Sign")
                    + " intercepted=" + exchange.getRequestHeaders().getFirst("X-Intercepted")
                    + " body=" + new String(body.toByteArray(), StandardCharsets.UTF_8));
            byte[] answer = "{\"result\":1}".getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count of the answer, so the client knows where the body
            // ends.
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            // Closing the response stream completes the exchange.
            out.close();
        });
        server.start();
        // The port is read only after start(), from the address the server actually bound.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 makes stop return without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getAndPostCarryParamsAndHeadersThroughInterceptors() throws Exception {
        // The interceptor sets X-Intercepted: yes on each request, so "intercepted=yes" in both
        // lines shows that the builder's interceptor ran for GET and POST alike.
        OkHttpProxy proxy = new OkHttpProxy.Builder()
                .addOkHttpInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws java.io.IOException {
                        return chain.proceed(chain.request().newBuilder()
                                .header("X-Intercepted", "yes").build());
                    }
                })
                .build();
        // One headers map serves both calls, so sign=abc must appear in both lines.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Sign", "abc");

        // For a GET, addParams ends up in the query, giving /sdk/startup?gameId=1001.
        Response get = proxy.<String>get().url(baseUrl + "/sdk/startup")
                .addParams("gameId", "1001").setHeaders(headers).execute();
        // For a POST, the same kind of parameter goes into the form body, here loginName=river.
        Response post = proxy.<String>post().url(baseUrl + "/login/sdk_login")
                .addParams("loginName", "river").setHeaders(headers).execute();

        assertEquals(200, get.code());
        assertEquals("{\"result\":1}", post.body().string());
        assertEquals("GET /sdk/startup?gameId=1001 sign=abc intercepted=yes body=", received.get(0));
        // Passing the line as the message shows the actual request text when the assertion fails.
        assertTrue(received.get(1), received.get(1).startsWith("POST /login/sdk_login sign=abc intercepted=yes"));
        assertTrue(received.get(1), received.get(1).endsWith("body=loginName=river"));
    }
}
