/*
 * Stand-in for the SDK's backend (sign-in, billing and game server): not the real server. A small
 * HTTP server on this machine, 127.0.0.1:18080 (the host that src/main/res/values/config.xml gives
 * the SDK), answering the endpoints that the SDK's jobs call. It checks each request's sign with
 * the project's SECRETKEY, decrypts V3-encrypted bodies with the private half of the project's RSA
 * key (the public half is the RSA_SECRETKEY setting), keeps accounts, sessions, binds, roles and
 * orders in memory, and computes every answer from the request and that state.
 * Run alone with main(), or start()/stop() it from tests and the harness.
 */
package com.lanrato.riversdk.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;

    // The server's own copy of the settings it shares with the app (res/values/config.xml).
    static final String SECRET_KEY = "local-test-secret-9001";
    static final String PRODUCT_ID = "9001";
    static final String GAME_CODE = "demo";
    static final String FACEBOOK_APP_ID = "100000000009001";

    /** Private half of RSA_SECRETKEY (PKCS#8, Base64): unwraps the AES key of V3 request bodies. */
    static final String RSA_PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC7gNbRmmiCaqfSQRComPeWmw1T/xG7C6PXDC3Sl1AZLIji"
            + "kAI4bW2cqzRTUsAPdDnI7ScTzem8Kb772J6ZnZyUvkjTwGAYrUsD8w/rGimeeUvBcPNfNMw+O4uFS7aUmrziNMuxuFipCyc5"
            + "sWK7c8puzOAg1EN+Jopftl3PLRfzAb14utCB7woWyHTjiN723UsBRgZ3No8G/fWcJ5HgP1Wyy8j2zfob39CPVXdfKaLd5NQT"
            + "AzY7F1Jb0qkF2knIt2zqwi5GXbKmfT/uMMlOS9qrxx/r8oaydtnbm/qRHMXYqH8x2qE/rcV3WxPfqv+62rLKsqr2BtyXiHjO"
            + "ebiJMAh9AgMBAAECggEAC4PSTX2C0Q2NQGGMDRqVy+s6QpANzfOdTHncP4xY2C7uuiE3bbE0s9QkysAweNJ9sPv1dCcnZU2Y"
            + "A73uIYd3JABalxx/mkxcKMIu1lSdPTT8RMUzwQNMTr8X5qf7br1g/7BX2RJ16W28qzOcWWA3TJ4q3oFCotbplQ6tTKmbiKoW"
            + "AWk95noPSAAjacydVbweJJIMuHkLujtALYo1FfEXHmAaZYROiyqjXWP208pfXeW565sNpEhzcgKcOD8U4zF6Lr6QC3BRpPfP"
            + "qyABiJZwQEugblXc3Fhyo1mRYSf1XzMtTW2k/LyyE52+uaW8yxXRZd7FrGllVnMqQhYJYqTNSQKBgQDlRfuek63NA+svbg+H"
            + "i75rwc2kCdTrGE6lT0QqcOC24sDZL+hHvMNUjSyPxtfE8Rzu1SI96stkdqgXAuh9A5p+beIMMkHt8IFoknqE9bjk7KiGKIcM"
            + "vAMsEysPoDAL0TIhryfjxM9g7OHd0PM51afVKmS6haPzW5ZU9cxAY72YGQKBgQDRXFh7jqAHDVXwLrnYhGxOBcBF5fppB/Qw"
            + "dnZf53KGfEJJ6mBv++fM5enbWbflw138iEi6ZziH22Yvz/He8aVoN2bVSiKJhdITLyUC9/EXgbcdTcr4EKt+mZDhm8gqxwKR"
            + "0fSHzbx8iFJ8JImI8JfTfCIktjjJqdNnppnAzh6QBQKBgAPEi6cGfEOzPckwwNaUaFOzAqMgejxG0PwMem1MH5VB0rN/Aw0y"
            + "v+8Cxumx9dfJspUGMaLc2ezTul1ucc2kIoTTX3Sd2tGDM005owPOWfSBIx/ZSKbf7BlsUzfVhRScontFOp2WnWXVXrzbczPP"
            + "HAv3v2IFUjVsmuLYizu/p9z5AoGBAIA9D1nHeBA5w+0VwfJ00p5L+YUXJHZXT+Sre0CtVUI5NKVv8dhGNasVHVSltPYA4D4C"
            + "AIJlHYRiCEq7Fc1YuNeIL+3vtg4EsTPdCc+yrbOXWeGSOAQQuesXB16Z/FbvhYxqTV0t0Ql6uwOdob0GmgkJnSRdlZU49+wi"
            + "aUVnO+M9AoGBAK8218jVsomOb3oe9HExCKFSiIRrOTx1eMB2TsJ6KaDzJh3dzHntXkz9yazJJh6PxB5yUZBcBx+HsgM7FA6p"
            + "PUlkrB9Pywa+YzOi93s9E/uoRZqYRHvR+UqEOw/mAPcgGbSx3DPRi+JMzBKjh2AhrfsNF56SlNDofxjCsz94nrlU";

    /** Public half of GOOGLE_API_KEY (X.509, Base64): checks the signature of delivered purchases. */
    static final String PLAY_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4r5R3YG6TvLaaB4OY2Y1JQnxtpjP9SNGHPfS3Rhh2xx0795KzW9d"
            + "LvtreCQ9Vm/lpc5xs/Pr0Nf40UHhMZ8eZ0zHdHqy8OmlSIoym8MJNrDLcHuCTgjvr2iRKAgUde4vGpASP7f0UxQyj5OvzsYb"
            + "RK/hS2EjZm7gOJP6X4WOVGBRa7Wamvaog9e7WaJQ7A1TVECBrt3DwNz4vsp+eR9B6S+O2sA2PB/bQCSIyuXWwCa9o4gH/zjM"
            + "RkeuHLyUDdXidQtDXAD93AxbznXKNhCsgscQxZdoAn8eISZqa1HLfEl0RdNAq9o7UtAO9yZwZAu+twvwMH28hWhzoGR9+/WA"
            + "HQIDAQAB";

    /**
     * Private half of GOOGLE_API_KEY (PKCS#8, Base64), so that a test which sets a purchase paid can
     * sign its purchase data as the store would (playSignature).
     */
    static final String PLAY_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDivlHdgbpO8tpoHg5jZjUlCfG2mM/1I0Yc99LdGGHbHHTv"
            + "3krNb10u+2t4JD1Wb+WlznGz8+vQ1/jRQeExnx5nTMd0erLw6aVIijKbwwk2sMtwe4JOCO+vaJEoCBR17i8akBI/t/RTFDKP"
            + "k6/OxhtEr+FLYSNmbuA4k/pfhY5UYFFrtZqa9qiD17tZolDsDVNUQIGu3cPA3Pi+yn55H0HpL47awDY8H9tAJIjK5dbAJr2j"
            + "iAf/OMxGR64cvJQN1eJ1C0NcAP3cDFvOdco2EKyCxxDFl2gCfx4hJmprUct8SXRF00Cr2jtS0A73JnBkC763C/AwfbyFaHOg"
            + "ZH379YAdAgMBAAECggEAEtVTEG57jp4uVPKWKFxvcp2iVZPYxhhBdRuCiLnDOwNglSHmHa0v1LyuXwLHk3vk28JLgHJ0tlqS"
            + "ALOTpF7+k/71HDAq18bYYy+TZ4uqIsBJjZS8rIWifvPVBrmxFWCMygyIb4F0ikgFsRZHxol+71QahvvRCGuSNTDZXYDG4ywa"
            + "1k9/b6iett4mrOZG88VDQO19+zRg5RCYPSPMOJwvGT5RkkyuaEP7yVnCb9rtawYrsD93txJo75z2altH18thJTReeOFCvIeI"
            + "dCdTGhEm/ZdFjFSTR4Ws1QW5q3YWF/cM1o1SexW94PTtofF2tVp33WKWMIdPpr4h1pMuEIWhQwKBgQD8R1A43rbbJMSmXUmm"
            + "/7HNGyQ8AXO6IYTzT8dJWIl8ogXXEewrnJqSF6rcCUD3vc41UwCVdtp2VXrNSOd31d7zSugGQUtpIRZWKlS5Oj1mNvWdRLb8"
            + "rXpWiCS//GEqylrCKcPhbizdeOYB/0xbPaPVsYBT0GW8VDXuU4ybzm5uuwKBgQDmFpPPljNSdnpCt/gS9ZapXjRU4cN7MveN"
            + "JaVwaT+myIrdNrLaZdhh/zqknXZAwqQ3B46S7vqce34IkzrAyqLfniIH+U7deEkNQEA7+Q/qS/5zc5vYsURwj+FZHLjTY7GR"
            + "X3fMI9MV0VEuGxhjagZQ0hMqy8P/0DwQTo8ZqXxbBwKBgBaG16b8XB+dXOHuGpGK63mBHu8swgSw0YpYaVcnTL+QSC04MHqE"
            + "dVjuPBeBzAdTL4KbcsXl4wQGBf0msWSF+G6JFcbZNb6hcbkn9oDDro/eAHiWljBh3Ta02XM7OgH0J76GtDMA/4iXLxKmlU7g"
            + "ZizCuM7DIRJ8AoTReRDAkiPZAoGBAItR0nCY7zyYdtFdWf4I7RBi9WcMSPSZWOIDkJhvclZICiWGkGfD0XENPXId0lPGR+72"
            + "SXNY9zC3agpBNAs258Zllw+i+wkJY5p9dCecWPGy0EESGKTuOZW62WW/CX8eV4/B8eUPMCp+0xwK1gqkUWywt2Brf6OvcB8j"
            + "omyUfrMTAoGAJwVHgiwWIXZq+ShTmbsOsnIPZomOpwyG5vzi7z0zXLmT2EKIPXOtujB1f4VdDn4Xvb57+CsGPxtZY0b08IWQ"
            + "4q/D2MG7igJPRNj+Nbivtp7Q+4sebXTSfFnZ+4dp1Bm5rii0QbrPBeYAxxGCUPnMAHJJybbmneBtrIgcJ4e8Uaw=";

    /** The secret that the SDK signs share-award requests with (GlobalAwardConfig.secretKey). */
    static final String AWARD_SECRET = "YOUR_SHARE_AWARD_SECRET_KEY";

    private static final String AES_IV = "1234567890123456";
    private static final String HEADER_ENCRYPT_KEY = "X-Encrypt-Key";

    private static final String CODE_SIGN_ERROR = "-900100";
    private static final String CODE_PARAMS_ERROR = "-900101";
    private static final String CODE_SESSION_INVALID = "-900300";
    private static final String CODE_ACCOUNT_EXISTS = "-900207";
    private static final String CODE_NO_ACCOUNT = "-900208";
    private static final String CODE_WRONG_PASSWORD = "-900209";
    private static final String CODE_WRONG_LOGIN_CODE = "-900210";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static ExecutorService executor;
    private static State state = new State();

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("[stand-in server] listening on http://" + HOST + ":" + PORT + "/ (Ctrl-C stops it)");
    }

    /** Starts the server with empty state; a running server is left as it is. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        state = new State();
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.createContext("/", StubServer::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /**
     * The paths answered so far, in order (e.g. "sdk/startup"). When another copy of this class
     * (another class loader) runs the server, it is asked over HTTP (GET /handled).
     */
    public static List<String> handledPaths() {
        synchronized (StubServer.class) {
            if (server == null) {
                try (java.io.InputStream in = new java.net.URL(baseUrl() + "handled").openStream()) {
                    return GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8),
                            new com.google.gson.reflect.TypeToken<List<String>>() { }.getType());
                } catch (IOException notRunning) {
                    return new ArrayList<>();
                }
            }
        }
        synchronized (state) {
            return new ArrayList<>(state.handled);
        }
    }

    /**
     * The params (decrypted when V3) of the last answered request to a path; empty when none came.
     * When another copy of this class runs the server, it is asked over HTTP (GET /received?path).
     */
    public static Map<String, String> receivedParams(String path) {
        synchronized (StubServer.class) {
            if (server == null) {
                try (InputStream in = new java.net.URL(baseUrl() + "received?" + path).openStream()) {
                    return GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8),
                            new com.google.gson.reflect.TypeToken<Map<String, String>>() { }.getType());
                } catch (IOException notRunning) {
                    return new HashMap<>();
                }
            }
        }
        synchronized (state) {
            return new HashMap<>(state.received.getOrDefault(path, new HashMap<>()));
        }
    }

    /**
     * Test hook: the login code last sent to an address (email, or area code and phone), as its
     * mail or SMS would carry it; "null" when none. Asked over HTTP (GET /code?address) when another
     * copy of this class runs the server.
     */
    public static String sentCode(String address) throws IOException {
        synchronized (StubServer.class) {
            if (server == null) {
                try (InputStream in = new java.net.URL(baseUrl() + "code?"
                        + java.net.URLEncoder.encode(address, "UTF-8")).openStream()) {
                    return GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8), String.class);
                }
            }
        }
        synchronized (state) {
            return String.valueOf(state.loginCodes.get(address));
        }
    }

    /** The store's signature (SHA1withRSA, Base64) of a purchase's JSON, made with the Play key. */
    public static String playSignature(String purchaseJson) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey(PLAY_PRIVATE_KEY));
            signature.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: the cloud settings handed out from now on name this purchase mode ("2", "3": async). */
    public static void setPurchaseMode(String mode) {
        synchronized (state) {
            state.purchaseMode = mode;
        }
    }

    /** Test hook: the privacy rule (RULE_STYLE) handed out at init from now on ("0" = no dialog). */
    public static void setPrivacyRule(String rule) {
        setting("privacyRule", rule);
    }

    /** Test hook: the Korea age level (koreanAgeLevel) handed out in the cloud settings from now on ("" = none). */
    public static void setKoreanAgeLevel(String level) {
        setting("koreanAgeLevel", level);
    }

    /**
     * Sets a login-dialog setting of the running server; when another copy of this class (another
     * class loader) runs it, over HTTP (GET /settings?name=value), as any client may.
     */
    private static void setting(String name, String value) {
        synchronized (StubServer.class) {
            if (server == null) {
                try (InputStream in = new java.net.URL(baseUrl() + "settings?" + name + "="
                        + java.net.URLEncoder.encode(value, "UTF-8")).openStream()) {
                    readAll(in);
                    return;
                } catch (IOException notRunning) {
                    // no server runs: this copy's state takes it (start() begins with a new state)
                }
            }
        }
        synchronized (state) {
            applySettings(Collections.singletonMap(name, value));
        }
    }

    private static void applySettings(Map<String, String> settings) {
        if (settings.containsKey("privacyRule")) {
            state.privacyRule = settings.get("privacyRule");
        }
        if (settings.containsKey("koreanAgeLevel")) {
            state.koreanAgeLevel = settings.get("koreanAgeLevel");
        }
    }

    /** Test hook: the login mode (userMode) handed out in the cloud settings from now on ("1": accounts). */
    public static void setUserMode(String mode) {
        synchronized (state) {
            state.userMode = mode;
        }
    }

    /** Test hook: isMobileOpen2 answers that third-party payment is open for this country. */
    public static void openThirdPayment(String country) {
        synchronized (state) {
            state.thirdPaymentCountries.add(country);
        }
    }

    /** Starts again after stop() with accounts, sessions and orders kept: a server back from an outage. */
    public static synchronized void resume() throws IOException {
        State kept = state;
        start();
        state = kept;
    }

    // ------------------------------------------------------------------ transport

    private static final class Req {
        String method;
        String path;
        Map<String, String> p = new HashMap<>();
        Headers headers;
        String aesKey;
        /** The params that came inside encData (V3): what the client signed. */
        Map<String, String> encrypted;

        String get(String key) {
            String value = p.get(key);
            return value == null ? "" : value;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Req req = new Req();
        int status = 200;
        Map<String, Object> reply;
        try {
            req.method = exchange.getRequestMethod();
            req.headers = exchange.getRequestHeaders();
            String path = exchange.getRequestURI().getRawPath();
            req.path = path.startsWith("/") ? path.substring(1) : path;
            parseQuery(exchange.getRequestURI().getRawQuery(), req.p);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = req.headers.getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, req.p);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.p);
            }
            decryptIfV3(req);
            if (req.path.startsWith("share/") && "GET".equals(req.method)) {
                sendSharePage(exchange, req.path.substring("share/".length()));
                return;
            }
            if (req.path.startsWith("page/") && "GET".equals(req.method)) {
                sendGamePage(exchange, req);
                return;
            }
            if (req.path.equals("settings") && "GET".equals(req.method)) {
                synchronized (state) {
                    applySettings(req.p);
                }
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            if ((req.path.equals("handled") || req.path.equals("received") || req.path.equals("code"))
                    && "GET".equals(req.method)) {
                byte[] out;
                synchronized (state) {
                    String query = exchange.getRequestURI().getRawQuery();
                    out = GSON.toJson(req.path.equals("handled") ? state.handled
                            : req.path.equals("code") ? String.valueOf(state.loginCodes.get(URLDecoder.decode(query, "UTF-8")))
                            : state.received.getOrDefault(query, new HashMap<>()))
                            .getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
                return;
            }
            synchronized (state) {
                reply = route(req);
                if (reply == null) {
                    status = 404;
                    reply = fail("unknown path " + req.path, CODE_PARAMS_ERROR);
                } else {
                    state.handled.add(req.path);
                    state.received.put(req.path, new HashMap<>(req.p));
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = fail("server error: " + e, CODE_PARAMS_ERROR);
        }
        String json = GSON.toJson(reply);
        System.out.println("[stand-in server] " + req.method + " /" + req.path
                + (req.aesKey != null ? " (V3)" : "") + " -> " + status + " result=" + reply.get("result")
                + (reply.containsKey("msg") ? " msg=" + reply.get("msg") : ""));
        byte[] out = (req.aesKey != null ? aesEncrypt(json, req.aesKey) : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                req.aesKey != null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * V3 body: base params plus encData = Base64(AES-CBC(url-encoded params)), the AES key itself
     * RSA-encrypted in the X-Encrypt-Key header. The decrypted params win over the base ones, and
     * the answer goes back AES-encrypted with the same key.
     */
    private static void decryptIfV3(Req req) throws Exception {
        String wrappedKey = req.headers.getFirst(HEADER_ENCRYPT_KEY);
        if (wrappedKey == null || wrappedKey.isEmpty()) {
            return;
        }
        byte[] keyBlocks = Base64.getMimeDecoder().decode(wrappedKey);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey(RSA_PRIVATE_KEY));
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        for (int offset = 0; offset < keyBlocks.length; offset += 256) {
            key.write(rsa.doFinal(keyBlocks, offset, Math.min(256, keyBlocks.length - offset)));
        }
        req.aesKey = key.toString(StandardCharsets.UTF_8);
        String encData = req.p.remove("encData");
        if (encData != null && !encData.isEmpty()) {
            req.encrypted = new HashMap<>();
            parseQuery(aesDecrypt(encData, req.aesKey), req.encrypted);
            req.p.putAll(req.encrypted);
        }
    }

    // ------------------------------------------------------------------ routes

    private static Map<String, Object> route(Req r) {
        switch (r.path) {
            case "sdk/startup":
                return cloudSettings(r);
            case "sdk/phone_login/check":
                return phoneEntrance(r);
            case "install_info":
                return installInfo(r);
            case "startup_login_cv":
                return upgradeCheck(r);
            case "sdkInit":
                return tcaInit(r);
            case "sdkInit/enterServer":
                return tcaEnterServer(r);
            case "sdkInit/checkTca":
                return tcaCheck(r);
            case "direct_login":
                return guestLogin(r);
            case "login/sdk_login":
                return accountLogin(r);
            case "register/sdk_register":
                return register(r);
            case "auto_login_v2/sdk_login":
                return tokenLogin(r);
            case "email_login/send_ebl":
                return sendLoginCode(r, "email");
            case "phone_login/send_ebl":
                return sendLoginCode(r, "phone");
            case "email_login/sdk_login":
                return codeLogin(r, "email", "11", -901201);
            case "phone_login/sdk_login":
                return codeLogin(r, "phone", "12", -901301);
            case "facebook/sdk_login":
            case "facebook/sdk_login_v2":
                return facebookLogin(r, r.path.endsWith("_v2"));
            case "google/sdk_login":
            case "google/sdk_login_v2":
                return googleLogin(r, r.path.endsWith("_v2"));
            case "add_server":
                return roleReport(r, false);
            case "create_character":
                return roleReport(r, true);
            case "offline/upload":
                return offlineUpload(r);
            case "isMobileOpen2":
                return thirdPaymentStatus(r);
            case "google_play/submit":
            case "google_play/submitAsync":
                return submitOrder(r);
            case "google_play/callback":
            case "google_play/callbackAsync":
                return deliverOrder(r);
            case "common/time":
                return awardServerTime(r);
            case "ingame/get_share_content":
            case "ingame/get_twitter_content":
            case "ingame/get_kakao_content":
                return shareContent(r);
            case "ingame/get_share_reward":
            case "ingame/get_twitter_reward":
            case "ingame/get_kakao_reward":
                return shareReward(r);
            case "gameButton/buttonList":
                return gameButtons(r);
            case "gameButton/clickCallback":
                return gameButtonClick(r);
            case "webview_op/pull":
                return webResources(r);
            case "game_message/collect_token":
                return pushToken(r);
            case "game_message/open_times":
                return notificationOpened(r);
            case "dm/fp":
                return fingerprint(r);
            case "dm/rs":
                return riskScore(r);
            case "hardware/report":
                return hardwareReport(r);
            case "td/upload":
                return installReferrer(r);
            case "river_sdk/execute":
                return sdkAction(r);
            default:
                break;
        }
        if (r.path.startsWith("social/")) {
            return social(r, r.path.substring("social/".length()));
        }
        if (r.path.endsWith("/sdk_bind")) {
            return bind(r, r.path.substring(0, r.path.indexOf('/')));
        }
        if (r.path.endsWith("/sdk_unbind")) {
            return unbind(r, r.path.substring(0, r.path.indexOf('/')));
        }
        return null;
    }

    // ------------------------------------------------------------------ start-up

    /** sign = MD5(SECRETKEY + androidid + gameCode + timeStamp); data is a JSON string signed with _sign. */
    private static Map<String, Object> cloudSettings(Req r) {
        if (!signed(r, lit(SECRET_KEY), "androidid", "gameCode", "timeStamp")) {
            return signError();
        }
        if (!PRODUCT_ID.equals(r.get("gameId"))) {
            return fail("unknown game " + r.get("gameId"), CODE_PARAMS_ERROR);
        }
        Map<String, String> settings = new TreeMap<>();
        settings.put("openSDKUpdate", "1");
        settings.put("userMode", state.userMode);
        settings.put("purchaseMode", state.purchaseMode);
        if (!state.koreanAgeLevel.isEmpty()) {
            settings.put("koreanAgeLevel", state.koreanAgeLevel);
        }
        settings.put("sdkSecurityLevel", "1");
        settings.put("sdkUseParamsEncrypt", "1");
        settings.put("sdkFpConfig", "1");
        settings.put("showBillingErrorDialog", "1");
        settings.put("allowCloseLoginView", "1");
        settings.put("showWelcomeDialog", "1");
        settings.put("fbLoginType", "1");
        settings.put("twLoginType", "1");
        settings.put("serverTime", String.valueOf(System.currentTimeMillis()));
        settings.put("_sign", md5(joinSorted(settings, "&", false) + "&" + SECRET_KEY));
        return ok("success", GSON.toJson(settings));
    }

    private static Map<String, Object> phoneEntrance(Req r) {
        if (!signed(r, lit(SECRET_KEY), "androidid", "gameCode", "timeStamp")) {
            return signError();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isOpen", "0");
        data.put("areaCode", r.get("country"));
        return ok("success", data);
    }

    /** sign = MD5(gameId + gameCode + timeStamp + SECRETKEY); remembers the device's first run. */
    private static Map<String, Object> installInfo(Req r) {
        if (!signed(r, "gameId", "gameCode", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        boolean first = state.installedDevices.add(r.get("androidid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isFirst", first ? "1" : "0");
        return ok("success", data);
    }

    /**
     * sign = MD5(packageName + devicePlate + gameId + timeStamp + packageVersion + SECRETKEY); the
     * tokens carry needUpdate, the latest version and its download URL as Base64 of hex text.
     */
    private static Map<String, Object> upgradeCheck(Req r) {
        if (!signed(r, "packageName", "devicePlate", "gameId", "timeStamp", "packageVersion", lit(SECRET_KEY))) {
            return signError();
        }
        Integer latest = state.latestVersions.get(r.get("packageName"));
        int current = parseInt(r.get("packageVersion"));
        boolean needUpdate = latest != null && latest > current;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token_u", hexBase64(needUpdate ? "1" : "0"));
        data.put("token_v", hexBase64(String.valueOf(latest == null ? current : latest)));
        data.put("token_d", hexBase64(needUpdate ? baseUrl() + "download/" + r.get("packageName") : ""));
        return ok("success", data);
    }

    /** TCA stage 1 (no sign): the privacy rule and the trigger list for this game. */
    private static Map<String, Object> tcaInit(Req r) {
        Map<String, Object> tca = new LinkedHashMap<>();
        tca.put("taList", new ArrayList<>());
        // the TCA block carries the rules too: the SDK reads its actions' settings from it last
        tca.put("RULE_STYLE", state.privacyRule);
        tca.put("CUSTOM_DIALOG", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("RULE_STYLE", state.privacyRule);
        data.put("CUSTOM_DIALOG", "");
        data.put("tca", tca);
        state.tcaDevices.add(r.get("androidid"));
        return ok("success", data);
    }

    /** TCA stage 2 (no sign): records the role that entered and gives its game buttons. */
    private static Map<String, Object> tcaEnterServer(Req r) {
        Account account = state.accounts.get(r.get("uid"));
        if (account == null) {
            account = state.accounts.get(state.uidByName.get(r.get("loginAccount")));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (account != null) {
            Role role = account.role(r.get("serverId"), r.get("roleId"));
            role.name = r.get("roleName");
            role.level = r.get("roleLevel");
            role.enterTimes++;
            data.put("gameButton", ok("success", buttonList(account, r)));
            data.put("riverSdk", ok("success", functionList(account, r)));
        }
        data.putAll(tcaActionConfigs());
        // The client reads every action's block again from "tca" (after the plain pass), so the
        // blocks are repeated there next to the trigger list.
        Map<String, Object> tca = new LinkedHashMap<>(data);
        tca.put("taList", tcaTriggers());
        data.put("tca", tca);
        return ok("success", data);
    }

    /**
     * The event triggers configured for this game: level_up with value 10 asks the server
     * (checkTca) and then opens the review dialog, open_shop preloads the popup page, battle_win
     * shows the score dialog.
     */
    private static List<Map<String, Object>> tcaTriggers() {
        List<Map<String, Object>> triggers = new ArrayList<>();
        triggers.add(trigger("level_up", "10", "appScore", 101, true));
        triggers.add(trigger("open_shop", "", "sdkPopup", 102, false));
        triggers.add(trigger("battle_win", "", "popupScore", 103, false));
        return triggers;
    }

    private static Map<String, Object> trigger(String eventName, String eventValue, String action, int actionId, boolean ask) {
        Map<String, Object> trigger = new LinkedHashMap<>();
        trigger.put("eventName", eventName);
        trigger.put("eventNameCN", eventName);
        trigger.put("isSetEventValue", !eventValue.isEmpty());
        trigger.put("eventValue", eventValue);
        trigger.put("eventType", "");
        trigger.put("tcaAction", action);
        trigger.put("tcaActionId", actionId);
        trigger.put("isAsk", ask);
        trigger.put("isLock", false);
        return trigger;
    }

    /** The action blocks for the triggers above: review (appScore), popup (sdkPopup), score (popupScore). */
    private static Map<String, Object> tcaActionConfigs() {
        Map<String, Object> review = new LinkedHashMap<>();
        review.put("isTca", true);
        review.put("data", scoreItem("level_up", "10", "101"));
        long now = System.currentTimeMillis();
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("popupId", "1");
        ad.put("eventName", "open_shop");
        ad.put("tcaActionId", "102");
        ad.put("adStartTime", now - 3_600_000L);
        ad.put("adEndTime", now + 86_400_000L);
        Map<String, Object> popup = new LinkedHashMap<>();
        popup.put("popupLink", baseUrl() + "page/popup");
        popup.put("adList", List.of(ad));
        popup.put("maxTimesInDay", 5);
        popup.put("showInterval", 0);
        popup.put("autoDismiss", 0);
        popup.put("isTcaMode", true);
        Map<String, Object> configs = new LinkedHashMap<>();
        configs.put("appScore", review);
        configs.put("sdkPopup", popup);
        configs.put("popupScore", List.of(scoreItem("battle_win", "", "103")));
        return configs;
    }

    private static Map<String, Object> scoreItem(String eventName, String eventValue, String actionId) {
        Map<String, Object> showInfo = new LinkedHashMap<>();
        showInfo.put("title", "Enjoying the game?");
        showInfo.put("content", "Tell us what you think.");
        showInfo.put("confirmText", "Rate");
        showInfo.put("cancelText", "Later");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("popupType", "1");
        item.put("badType", "1");
        item.put("badWord", List.of("Too hard", "Too many bugs"));
        item.put("eventName", eventName);
        item.put("eventNameCN", eventName);
        item.put("eventValue", eventValue);
        item.put("goodInApp", "1");
        item.put("goodScore", "4");
        item.put("goodType", "1");
        item.put("isSetEventValue", !eventValue.isEmpty());
        item.put("showInfo", showInfo);
        item.put("tcaActionId", actionId);
        item.put("actionCreateId", "9" + actionId);
        item.put("uiConfig", Map.of("bgUrl", ""));
        return item;
    }

    /** The float view's functions for an entered role: a game-helper page opened in the web view. */
    private static Map<String, Object> functionList(Account account, Req r) {
        Map<String, Object> function = new LinkedHashMap<>();
        function.put("FUNCTION_TYPE", "game_helper");
        function.put("FUNCTION_OPEN", "webview");
        function.put("FUNCTION_NAME", "helper");
        function.put("FUNCTION_LANG_NAME_CHOOSE", "Helper");
        function.put("FUNCTION_LANG_NAME", Collections.singletonMap("en-US", "Helper"));
        function.put("FUNCTION_CONFIG_ID", "1");
        function.put("FUNCTION_ICON", baseUrl() + "page/helper_icon");
        function.put("HAS_RED_POINT", "1");
        function.put("FORWARD_LINK", baseUrl() + "page/helper?uid=" + account.uid + "&roleId=" + r.get("roleId"));
        List<Map<String, Object>> functions = new ArrayList<>();
        if (!r.get("roleId").isEmpty()) {
            functions.add(function);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sdk_state", "1");
        data.put("sdk_url", "");
        data.put("sdk_bg_url", "");
        data.put("function_lists", functions);
        return data;
    }

    /** sign = MD5(eventName + eventValue + tcaActionId + timeStamp + SECRETKEY). */
    private static Map<String, Object> tcaCheck(Req r) {
        if (!signed(r, "eventName", "eventValue", "tcaActionId", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        String key = r.get("uid") + "|" + r.get("tcaActionId");
        int times = state.tcaChecks.merge(key, 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isContinue", times <= 1);
        return ok("success", data);
    }

    // ------------------------------------------------------------------ login

    /** Guest login: sign = MD5(autoLoginId + gameCode + timeStamp + SECRETKEY); one stable uid per device. */
    private static Map<String, Object> guestLogin(Req r) {
        // autoLoginId is the advertising id, empty on a device without one: the device id then
        String device = r.get("autoLoginId").isEmpty() ? r.get("androidid") : r.get("autoLoginId");
        if (device.isEmpty()) {
            return fail("device id missing", CODE_PARAMS_ERROR);
        }
        if (!signed(r, "autoLoginId", "gameCode", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        Account account = state.accounts.get(state.guestByDevice.get(device));
        if (account == null) {
            account = state.newAccount("4", null, null);
            account.loginName = "guest_" + account.uid;
            state.uidByName.put(account.loginName, account.uid);
            state.guestByDevice.put(device, account.uid);
        }
        return loginSuccess(account, r);
    }

    /** sign = MD5(loginName + loginPwd + gameCode + timeStamp + SECRETKEY); a wrong password is refused. */
    private static Map<String, Object> accountLogin(Req r) {
        if (!signed(r, "loginName", "loginPwd", "gameCode", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        Account account = state.accounts.get(state.uidByName.get(r.get("loginName")));
        if (account == null) {
            return fail("account does not exist", CODE_NO_ACCOUNT);
        }
        if (account.password == null || !account.password.equals(r.get("loginPwd"))) {
            account.failedLogins++;
            return fail("wrong password (" + account.failedLogins + ")", CODE_WRONG_PASSWORD);
        }
        account.failedLogins = 0;
        return loginSuccess(account, r);
    }

    /** Same sign as login; a name can be registered once. */
    private static Map<String, Object> register(Req r) {
        if (!signed(r, "loginName", "loginPwd", "gameCode", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        String name = r.get("loginName");
        if (name.isEmpty() || r.get("loginPwd").isEmpty()) {
            return fail("account and password are required", CODE_PARAMS_ERROR);
        }
        if (state.uidByName.containsKey(name)) {
            return fail("account already exists", CODE_ACCOUNT_EXISTS);
        }
        Account account = state.newAccount("0", name, r.get("loginPwd"));
        return loginSuccess(account, r);
    }

    /** Session re-login: sign = MD5(uid + loginToken + gameCode + timeStamp + SECRETKEY). */
    private static Map<String, Object> tokenLogin(Req r) {
        if (!signed(r, "uid", "loginToken", "gameCode", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        Account account = session(r);
        if (account == null) {
            // ERROR_CODE_V2 200: the session is gone, the SDK signs in with the platform again
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ERROR_CODE_V2", "200");
            Map<String, Object> reply = reply(0, "login expired, please log in again", data);
            reply.put("error_code", CODE_SESSION_INVALID);
            return reply;
        }
        return loginSuccess(account, r);
    }

    /** The address a login code goes to: the email, or the area code and phone number. */
    private static String codeAddress(Req r, String field) {
        return "phone".equals(field) ? r.get("areaCode") + r.get("phone") : r.get(field);
    }

    /** sign = MD5(email or phone + gameCode + timeStamp + SECRETKEY); a new code per request, printed as the mail or SMS would carry it. */
    private static Map<String, Object> sendLoginCode(Req r, String field) {
        if (!signed(r, field, "gameCode", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        if (r.get(field).isEmpty()) {
            return fail(field + " missing", CODE_PARAMS_ERROR);
        }
        String address = codeAddress(r, field);
        String code = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
        state.loginCodes.put(address, code);
        System.out.println("[stand-in server] login code " + code + " sent to " + address);
        return ok("code sent", new LinkedHashMap<>());
    }

    /**
     * sign = MD5(email or phone + code + gameCode + timeStamp + SECRETKEY). The code sent to the
     * address logs in its account; with none yet, checkIsBind=1 is answered with noAccountResult
     * (the app then asks to create one) and checkIsBind=0 creates it.
     */
    private static Map<String, Object> codeLogin(Req r, String field, String userType, int noAccountResult) {
        if (!signed(r, field, "code", "gameCode", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        String address = codeAddress(r, field);
        if (r.get(field).isEmpty() || !r.get("code").equals(state.loginCodes.get(address))) {
            return fail("wrong verification code", CODE_WRONG_LOGIN_CODE);
        }
        Account account = state.accounts.get(state.uidByName.get(address));
        if (account == null && "1".equals(r.get("checkIsBind"))) {
            return reply(noAccountResult, "no account uses " + address + " yet", "");
        }
        if (account == null) {
            account = state.newAccount(userType, address, null);
        }
        state.loginCodes.remove(address);
        return loginSuccess(account, r);
    }

    /** sign = MD5(appId + businessToken + accessToken [+ uid in _v2] + gameCode + timeStamp + SECRETKEY). */
    private static Map<String, Object> facebookLogin(Req r, boolean v2) {
        if (!(v2 ? signed(r, "appId", "businessToken", "accessToken", "uid", "gameCode", "timeStamp", lit(SECRET_KEY))
                : signed(r, "appId", "businessToken", "accessToken", "gameCode", "timeStamp", lit(SECRET_KEY)))) {
            return signError();
        }
        if (!FACEBOOK_APP_ID.equals(r.get("appId"))) {
            return fail("unknown Facebook app " + r.get("appId"), CODE_PARAMS_ERROR);
        }
        return platformLogin(r, "fb", "1", r.get("accessToken"));
    }

    /** sign = MD5(idToken + code + gameCode + timeStamp + SECRETKEY); _v2: MD5(FACEBOOK_APP_ID + idToken + code + uid + ...). */
    private static Map<String, Object> googleLogin(Req r, boolean v2) {
        if (!(v2 ? signed(r, lit(FACEBOOK_APP_ID), "idToken", "code", "uid", "gameCode", "timeStamp", lit(SECRET_KEY))
                : signed(r, "idToken", "code", "gameCode", "timeStamp", lit(SECRET_KEY)))) {
            return signError();
        }
        return platformLogin(r, "gp", "2", r.get("idToken"));
    }

    /** The account bound to that platform id, or a new one of that platform's user type. */
    private static Map<String, Object> platformLogin(Req r, String platform, String userType, String platformId) {
        if (platformId.isEmpty()) {
            return fail("platform token missing", CODE_PARAMS_ERROR);
        }
        Account account = state.accounts.get(state.uidByBind.get(platform + ":" + platformId));
        if (account == null) {
            account = state.newAccount(userType, null, null);
            account.loginName = platform + "_" + account.uid;
            state.uidByName.put(account.loginName, account.uid);
            account.binds.put(platform, new String[]{platformId, platform + " user " + account.uid});
            state.uidByBind.put(platform + ":" + platformId, account.uid);
        }
        return loginSuccess(account, r);
    }

    private static Map<String, Object> loginSuccess(Account account, Req r) {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        account.loginToken = UUID.randomUUID().toString().replace("-", "");
        state.uidByToken.put(account.loginToken, account.uid);
        boolean firstPlay = account.logins++ == 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ID", account.uid);
        data.put("UID", account.uid);
        data.put("LOGIN_ACCOUNT", account.loginName);
        data.put("DISPLAY_NAME", account.loginName);
        data.put("USER_TYPE", account.userType);
        data.put("LOGIN_TOKEN", account.loginToken);
        data.put("GAME_TOKEN", md5(account.uid + GAME_CODE + now + SECRET_KEY));
        data.put("TIMESTAMP", now);
        data.put("IS_BINDING", account.binds.isEmpty() ? "0" : "1");
        data.put("BINDING_USER", account.binds.isEmpty() ? "" : account.binds.values().iterator().next()[1]);
        data.put("FIRST_PLAY", firstPlay ? "1" : "0");
        data.put("AREA", r.get("country"));
        data.put("PID", r.get("jgPid"));
        data.put("SID", "");
        data.put("NEED_COMPLETE", "0");
        data.put("REMARK", "");
        data.put("IS_UPGRADE", "0");
        data.put("UPGRADE_NAME", "");
        data.putAll(bindInfo(account));
        return ok("login success", data);
    }

    private static Account session(Req r) {
        String uid = state.uidByToken.get(r.get("loginToken"));
        if (uid == null || !uid.equals(r.get("uid"))) {
            return null;
        }
        return state.accounts.get(uid);
    }

    // ------------------------------------------------------------------ bind

    /** The fields of each platform's bind sign, between nothing and (gameCode, timeStamp, SECRETKEY). */
    private static final Map<String, String[]> BIND_SIGNS = new HashMap<>();
    /** The request field that carries the platform's user id, and the short platform name. */
    private static final Map<String, String[]> BIND_IDS = new HashMap<>();

    static {
        BIND_SIGNS.put("facebook", new String[]{"appId", "businessToken", "accessToken", "uid", "loginToken"});
        BIND_SIGNS.put("google", new String[]{"code", "idToken", "uid", "loginToken"});
        BIND_SIGNS.put("hw_login", new String[]{"appId", "ts", "playerId", "playerLevel", "playerSign", "uid", "loginToken"});
        BIND_SIGNS.put("line", new String[]{"accessToken", "uid", "loginToken"});
        BIND_SIGNS.put("naver", new String[]{"accessToken", "uid", "loginToken"});
        BIND_SIGNS.put("pgs", new String[]{"pgsId", "uid", "loginToken"});
        BIND_SIGNS.put("twitter", new String[]{"authToken", "authSecret", "uid", "loginToken"});
        BIND_SIGNS.put("vk", new String[]{"vkUid", "uid", "loginToken"});
        BIND_IDS.put("facebook", new String[]{"accessToken", "fb"});
        BIND_IDS.put("google", new String[]{"idToken", "gp"});
        BIND_IDS.put("hw_login", new String[]{"playerId", "hw"});
        BIND_IDS.put("line", new String[]{"accessToken", "line"});
        BIND_IDS.put("naver", new String[]{"accessToken", "naver"});
        BIND_IDS.put("pgs", new String[]{"pgsId", "pgs"});
        BIND_IDS.put("twitter", new String[]{"authToken", "tw"});
        BIND_IDS.put("vk", new String[]{"vkUid", "vk"});
    }

    private static Map<String, Object> bind(Req r, String prefix) {
        String[] fields = BIND_SIGNS.get(prefix);
        if (fields == null) {
            return null;
        }
        List<Object> parts = new ArrayList<>(List.of((Object[]) fields));
        parts.add("gameCode");
        parts.add("timeStamp");
        parts.add(lit(SECRET_KEY));
        if (!signed(r, parts.toArray())) {
            return signError();
        }
        Account account = session(r);
        if (account == null) {
            return fail("login expired, please log in again", CODE_SESSION_INVALID);
        }
        String platform = BIND_IDS.get(prefix)[1];
        String platformId = r.get(BIND_IDS.get(prefix)[0]);
        if (platformId.isEmpty()) {
            return fail("platform token missing", CODE_PARAMS_ERROR);
        }
        String owner = state.uidByBind.get(platform + ":" + platformId);
        if (owner != null && !owner.equals(account.uid)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ERROR_CODE", "pgs".equals(platform) ? "301" : "300");
            return reply(0, "this " + platform + " account is bound to another user", data);
        }
        if (account.binds.containsKey(platform) && owner == null) {
            return fail("a " + platform + " account is already bound", CODE_PARAMS_ERROR);
        }
        account.binds.put(platform, new String[]{platformId, platform + " user " + platformId.hashCode()});
        state.uidByBind.put(platform + ":" + platformId, account.uid);
        return ok("bind success", bindInfo(account));
    }

    /** sign = MD5(uid + loginToken + gameCode + timeStamp + SECRETKEY). */
    private static Map<String, Object> unbind(Req r, String prefix) {
        if (!BIND_IDS.containsKey(prefix)) {
            return null;
        }
        if (!signed(r, "uid", "loginToken", "gameCode", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        Account account = session(r);
        if (account == null) {
            return fail("login expired, please log in again", CODE_SESSION_INVALID);
        }
        String platform = BIND_IDS.get(prefix)[1];
        String[] bound = account.binds.get(platform);
        if (bound == null) {
            return fail("no " + platform + " account is bound", CODE_PARAMS_ERROR);
        }
        if (account.binds.size() == 1 && account.password == null && !"4".equals(account.userType)) {
            return fail("the last sign-in of this account can't be unbound", CODE_PARAMS_ERROR);
        }
        account.binds.remove(platform);
        state.uidByBind.remove(platform + ":" + bound[0]);
        return ok("unbind success", bindInfo(account));
    }

    private static Map<String, Object> bindInfo(Account account) {
        Map<String, Object> data = new LinkedHashMap<>();
        String[][] names = {{"gp", "GP"}, {"fb", "FB"}, {"tw", "TW"}, {"line", "LINE"}, {"naver", "NAVER"},
                {"hw", "HW"}, {"vk", "VK"}};
        for (String[] name : names) {
            String[] bound = account.binds.get(name[0]);
            data.put("IS_BIND_" + name[1], bound == null ? "0" : "1");
            String prefix = "HW".equals(name[1]) ? "HUAWEI" : name[1];
            data.put(prefix + "_NAME", bound == null ? "" : bound[1]);
            data.put(prefix + "_ACCOUNT", bound == null ? "" : bound[0]);
        }
        data.put("IS_BIND_PGS", account.binds.containsKey("pgs") ? "1" : "0");
        data.put("IS_BIND_EMAIL", "0");
        data.put("IS_BIND_PHONE", "0");
        return data;
    }

    // ------------------------------------------------------------------ roles

    /** sign = MD5(loginName + uid + gameCode + timeStamp + SECRETKEY); keeps the role on that server. */
    private static Map<String, Object> roleReport(Req r, boolean create) {
        if (!signed(r, "loginName", "uid", "gameCode", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        Account account = state.accounts.get(r.get("uid"));
        if (account == null || !account.loginName.equals(r.get("loginName"))) {
            return fail("unknown account", CODE_NO_ACCOUNT);
        }
        if (r.get("gameServerId").isEmpty() || r.get("roleId").isEmpty()) {
            return fail("server and role are required", CODE_PARAMS_ERROR);
        }
        boolean existed = account.roles.containsKey(r.get("gameServerId") + "|" + r.get("roleId"));
        if (create && existed) {
            return fail("role " + r.get("roleId") + " already exists on server " + r.get("gameServerId"), CODE_PARAMS_ERROR);
        }
        Role role = account.role(r.get("gameServerId"), r.get("roleId"));
        role.name = r.get("roleName");
        if (!create) {
            role.level = r.get("roleLevel");
            role.vipLevel = r.get("vipLevel");
            role.enterTimes++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isNewRole", existed ? "0" : "1");
        data.put("roleCount", String.valueOf(account.roles.size()));
        return ok(create ? "character created" : "server reported", data);
    }

    /** sign = MD5(gameId + androidid + timeStamp + SECRETKEY): reports saved while offline. */
    private static Map<String, Object> offlineUpload(Req r) {
        if (!signed(r, "gameId", "androidid", "timeStamp", lit(SECRET_KEY))) {
            return signError();
        }
        state.offlineUploads++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("received", String.valueOf(state.offlineUploads));
        return ok("success", data);
    }

    // ------------------------------------------------------------------ purchase

    /**
     * sign = MD5(SECRETKEY + gameId + serverId + roleLevel + devicePlate + netType + productId +
     * timeStamp); third-party payment is open only for the countries listed in the state (none).
     */
    private static Map<String, Object> thirdPaymentStatus(Req r) {
        if (!signed(r, lit(SECRET_KEY), "gameId", "serverId", "roleLevel", "devicePlate", "netType", "productId",
                "timeStamp")) {
            return signError();
        }
        if (state.thirdPaymentCountries.contains(r.get("country"))) {
            return ok("third-party payment open", new LinkedHashMap<>());
        }
        return fail("third-party payment closed for " + r.get("country"), "0");
    }

    /**
     * sign = MD5(SECRETKEY + gameId + serverId + loginAccount + productId + cpOrderId + localMoney +
     * localCurrency + timeStamp); creates the order (keyed by sdkOrderId in the async modes).
     */
    private static Map<String, Object> submitOrder(Req r) {
        if (!signed(r, lit(SECRET_KEY), "gameId", "serverId", "loginAccount", "productId", "cpOrderId", "localMoney",
                "localCurrency", "timeStamp")) {
            return signError();
        }
        Account account = state.accounts.get(r.get("userId"));
        if (account == null || !account.loginName.equals(r.get("loginAccount"))) {
            return fail("unknown account", CODE_NO_ACCOUNT);
        }
        if (r.get("productId").isEmpty() || r.get("cpOrderId").isEmpty()) {
            return fail("product and cp order are required", CODE_PARAMS_ERROR);
        }
        // an async order may have been placed already by its delivery
        String placed = state.orderBySdkId.get(r.get("sdkOrderId"));
        Order order = placed != null ? state.orders.get(placed) : placeOrder(r, account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", order.orderId);
        return ok("order created", data);
    }

    private static Order placeOrder(Req r, Account account) {
        Order order = new Order();
        order.orderId = "RS" + PRODUCT_ID + (100000 + state.orders.size());
        order.sdkOrderId = r.get("sdkOrderId");
        order.uid = account.uid;
        order.productId = r.get("productId");
        order.cpOrderId = r.get("cpOrderId");
        order.serverId = r.get("serverId");
        order.roleId = r.get("roleId");
        order.localMoney = r.get("localMoney");
        order.localCurrency = r.get("localCurrency");
        state.orders.put(order.orderId, order);
        if (!order.sdkOrderId.isEmpty()) {
            state.orderBySdkId.put(order.sdkOrderId, order.orderId);
        }
        return order;
    }

    /**
     * Sync: sign = MD5(SECRETKEY + purchaseData + dataSignature + orderId + timeStamp). Async: sign =
     * MD5(SECRETKEY + purchaseData + dataSignature + sdkOrderId + localMoney + localCurrency +
     * timeStamp). The purchase must carry the store's signature and the order's product; a purchase
     * token is delivered once.
     */
    private static Map<String, Object> deliverOrder(Req r) {
        boolean async = r.path.endsWith("Async");
        boolean signOk = async
                ? signed(r, lit(SECRET_KEY), "purchaseData", "dataSignature", "sdkOrderId", "localMoney",
                "localCurrency", "timeStamp")
                : signed(r, lit(SECRET_KEY), "purchaseData", "dataSignature", "orderId", "timeStamp");
        if (!signOk) {
            return signError();
        }
        if (!verifyPlaySignature(r.get("purchaseData"), r.get("dataSignature"))) {
            return fail("purchase signature invalid", CODE_PARAMS_ERROR);
        }
        Order order = async ? state.orders.get(state.orderBySdkId.get(r.get("sdkOrderId")))
                : state.orders.get(r.get("orderId"));
        Account account = state.accounts.get(r.get("userId"));
        if (order == null && async && !r.get("sdkOrderId").isEmpty() && !r.get("cpOrderId").isEmpty()
                && account != null && account.loginName.equals(r.get("loginAccount"))) {
            // the async modes deliver without waiting for their order: the delivery places it
            order = placeOrder(r, account);
        }
        if (order == null) {
            return fail("unknown order", CODE_PARAMS_ERROR);
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(r.get("purchaseData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("purchase data unreadable", CODE_PARAMS_ERROR);
        }
        String token = string(purchase, "purchaseToken");
        String product = string(purchase, "productId");
        if (product.isEmpty() && purchase.has("productIds") && purchase.get("productIds").isJsonArray()
                && purchase.getAsJsonArray("productIds").size() > 0) {
            product = purchase.getAsJsonArray("productIds").get(0).getAsString();
        }
        if (!order.productId.equals(product)) {
            return fail("purchased product " + product + " is not the ordered " + order.productId, CODE_PARAMS_ERROR);
        }
        String deliveredOrder = state.orderByToken.get(token);
        if (deliveredOrder != null && !deliveredOrder.equals(order.orderId)) {
            return fail("purchase already delivered for order " + deliveredOrder, CODE_PARAMS_ERROR);
        }
        order.delivered = true;
        order.purchaseToken = token;
        order.storeOrderId = string(purchase, "orderId");
        state.orderByToken.put(token, order.orderId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", order.orderId);
        data.put("money", String.valueOf(parseLong(order.localMoney) / 1_000_000.0));
        return ok("delivered", data);
    }

    private static boolean verifyPlaySignature(String data, String signatureBase64) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey(PLAY_PUBLIC_KEY));
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(signatureBase64));
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ share award

    /**
     * Award and social signs: MD5 of every sent field but sign (and postId, added after signing)
     * as sorted key=value pairs with no separator, then the secret.
     */
    private static boolean treeSigned(Req r, String secret) {
        Map<String, String> fields = new TreeMap<>(r.p);
        String sign = fields.remove("sign");
        fields.remove("postId");
        fields.remove("pic"); // the uploaded picture is not signed
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sign != null && sign.equals(md5(sb + secret));
    }

    private static boolean fresh(Req r) {
        return Math.abs(System.currentTimeMillis() / 1000 - parseLong(r.get("timestamp"))) <= 600;
    }

    private static Map<String, Object> awardServerTime(Req r) {
        if (!treeSigned(r, AWARD_SECRET)) {
            return signError();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("timestamp", System.currentTimeMillis() / 1000);
        return ok("success", data);
    }

    private static Map<String, Object> shareContent(Req r) {
        if (!treeSigned(r, AWARD_SECRET)) {
            return signError();
        }
        if (!fresh(r)) {
            return fail("timestamp expired", CODE_PARAMS_ERROR);
        }
        if (r.get("loginAccount").isEmpty() || r.get("achievementId").isEmpty() || r.get("roleId").isEmpty()) {
            return fail("account, award and role are required", CODE_PARAMS_ERROR);
        }
        ShareToken share = new ShareToken();
        share.token = UUID.randomUUID().toString().replace("-", "");
        share.loginAccount = r.get("loginAccount");
        share.awardId = r.get("achievementId");
        share.serverId = r.get("serverId");
        share.roleId = r.get("roleId");
        share.roleName = r.get("roleName");
        state.shareTokens.put(share.token, share);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("TITLE", share.roleName + " earned award " + share.awardId);
        data.put("DESCRIPTION", share.roleName + " on server " + share.serverId + " shares award " + share.awardId);
        data.put("LINK", baseUrl() + "share/" + share.token);
        data.put("THUMB", baseUrl() + "share/" + share.token + "/thumb");
        data.put("TOKEN", share.token);
        return ok("success", data);
    }

    private static Map<String, Object> shareReward(Req r) {
        if (!treeSigned(r, AWARD_SECRET)) {
            return signError();
        }
        ShareToken share = state.shareTokens.get(r.get("token"));
        if (share == null || !share.loginAccount.equals(r.get("loginAccount"))) {
            return fail("unknown share", CODE_PARAMS_ERROR);
        }
        if (r.get("postId").isEmpty()) {
            return fail("the share was not posted", CODE_PARAMS_ERROR);
        }
        String key = share.loginAccount + "|" + share.serverId + "|" + share.roleId + "|" + share.awardId;
        if (!state.rewardedShares.add(key)) {
            return fail("award " + share.awardId + " was already given to " + share.roleName, "0");
        }
        share.postId = r.get("postId");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("awardId", share.awardId);
        return ok("award " + share.awardId + " sent to " + share.roleName, data);
    }

    private static void sendSharePage(HttpExchange exchange, String token) throws IOException {
        ShareToken share;
        synchronized (state) {
            share = state.shareTokens.get(token.replace("/thumb", ""));
        }
        String html = share == null ? "<html><body>unknown share</body></html>"
                : "<html><body><h1>" + share.roleName + " earned award " + share.awardId + "</h1></body></html>";
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(share == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The game's web pages (news, the daily-gift button's page): what was asked for, for whom. */
    private static void sendGamePage(HttpExchange exchange, Req req) throws IOException {
        String page = req.path.substring("page/".length());
        String who;
        synchronized (state) {
            Account account = state.accounts.get(req.get("uid"));
            who = account == null ? "guest visitor" : account.loginName;
        }
        String html = "<html><body><h1>" + page + "</h1><p>for " + who + "</p></body></html>";
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // ------------------------------------------------------------------ social (Facebook social center)

    private static Map<String, Object> social(Req r, String action) {
        if (!treeSigned(r, AWARD_SECRET)) {
            return signError();
        }
        String account = r.get("loginAccount");
        if (account.isEmpty()) {
            return fail("not logged in", CODE_SESSION_INVALID);
        }
        SocialState social = state.social.computeIfAbsent(account, k -> new SocialState());
        Map<String, Object> data = new LinkedHashMap<>();
        switch (action) {
            case "basic":
                data.put("FANS_PAGE", baseUrl() + "page/fans");
                data.put("INVITE_TITLE", "Invite friends");
                data.put("INVITE_MESSAGE", account + " invites you to play");
                data.put("NOTICE_TITLE", "Rules");
                data.put("NOTICE_MESSAGE", "Invite friends, share and send gifts to earn rewards.");
                data.put("ACCEPT_TOTAL", social.invited.size());
                data.put("FACEBOOK_SHARE_STATUS", social.shared("FACEBOOK") ? 1 : 0);
                data.put("LINE_SHARE_STATUS", social.shared("LINE") ? 1 : 0);
                return ok("success", data);
            case "initstatus":
                data.put("can_receive", state.giftsFor(account).isEmpty() ? 0 : 1);
                data.put("exist_function", 1);
                return ok("success", data);
            case "getfriendlist":
                List<Map<String, Object>> friends = new ArrayList<>();
                for (String fbid : r.get("friendList").split(",")) {
                    if (fbid.isEmpty()) {
                        continue;
                    }
                    Map<String, Object> friend = new LinkedHashMap<>();
                    friend.put("SENDER", fbid);
                    friend.put("COLOR", social.gifted.contains(fbid) ? 1 : 0);
                    friends.add(friend);
                }
                data.put("can_receive", state.giftsFor(account).isEmpty() ? 0 : 1);
                data.put("can_send", 1);
                data.put("data", friends);
                return ok("success", data);
            case "invite":
                for (String fbid : r.get("invitees").split(",")) {
                    if (!fbid.isEmpty()) {
                        social.invited.add(fbid);
                    }
                }
                data.put("inviteCount", String.valueOf(social.invited.size()));
                return ok("invited", data);
            case "like":
                if (social.liked) {
                    return fail("already liked", "0");
                }
                social.liked = true;
                return ok("liked", data);
            case "sendgift":
                int sent = 0;
                for (String fbid : r.get("list").split(",")) {
                    if (!fbid.isEmpty() && social.gifted.add(fbid)) {
                        state.gifts.add(new String[]{UUID.randomUUID().toString(), account, fbid});
                        sent++;
                    }
                }
                data.put("sent", String.valueOf(sent));
                return ok("gifts sent", data);
            case "receivegift":
                Set<String> wanted = new HashSet<>(List.of(r.get("list").split(",")));
                int received = 0;
                for (String[] gift : state.giftsFor(account)) {
                    if (wanted.contains(gift[0])) {
                        state.gifts.remove(gift);
                        received++;
                    }
                }
                data.put("received", String.valueOf(received));
                return ok("gifts received", data);
            case "reward":
                String rewardType = r.get("rewardType");
                if (!social.rewards.add(rewardType + "|" + r.get("rewardId"))) {
                    return fail("reward already received", "0");
                }
                data.put("rewardType", rewardType);
                return ok("reward sent", data);
            case "reward_list":
                List<Map<String, Object>> rewardList = new ArrayList<>();
                for (int target : new int[]{1, 5}) {
                    boolean claimed = social.rewards.contains("1|" + target);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("ID", target);
                    item.put("NAME", "Invite " + target + " friends");
                    item.put("TARGET", target);
                    item.put("REWARD_STATE", claimed ? 2 : social.invited.size() >= target ? 1 : 0);
                    item.put("REWARD_STATE_DISPLAY", claimed ? "received" : social.invited.size() >= target ? "claim" : "locked");
                    rewardList.add(item);
                }
                data.put("reward_list", rewardList);
                return ok("success", data);
            case "reward_record":
                List<Map<String, Object>> records = new ArrayList<>();
                for (String reward : social.rewards) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("DATE", "today");
                    item.put("NAME", reward);
                    item.put("REWARD_TYPE", parseLong(reward.substring(0, reward.indexOf('|'))));
                    item.put("REWARD_TYPE_DISPLAY", "reward");
                    item.put("STATE_DISPLAY", "sent");
                    records.add(item);
                }
                data.put("record_list", records);
                return ok("success", data);
            case "share_content":
                Map<String, String> content = new LinkedHashMap<>();
                content.put("TITLE", account + " invites you");
                content.put("LINK", baseUrl() + "share/social-" + account);
                content.put("THUMB", "");
                content.put("DESCRIPTION", "Play with " + account);
                data.put("FACEBOOK", content);
                data.put("LINE", content);
                return ok("success", data);
            case "share":
                social.shares.add(r.get("shareType") + "|" + r.get("postId"));
                data.put("shareType", r.get("shareType"));
                return ok("shared", data);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ game buttons, web, push

    private static Map<String, Object> gameButtons(Req r) {
        Account account = state.accounts.get(r.get("uid"));
        if (account == null) {
            return fail("unknown account", CODE_NO_ACCOUNT);
        }
        return ok("success", buttonList(account, r));
    }

    /** One daily-gift button per role; its red point shows until the role clicked it. */
    private static Map<String, Object> buttonList(Account account, Req r) {
        String roleKey = r.get("serverId") + "|" + r.get("roleId");
        List<Map<String, Object>> list = new ArrayList<>();
        if (!r.get("roleId").isEmpty()) {
            Map<String, Object> button = new LinkedHashMap<>();
            button.put("id", 1);
            button.put("gameButtonId", 101);
            button.put("showRedPoint", !account.clickedButtons.contains(roleKey + "|1"));
            button.put("url", baseUrl() + "page/daily_gift?uid=" + account.uid + "&roleId=" + r.get("roleId"));
            list.add(button);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    private static Map<String, Object> gameButtonClick(Req r) {
        Account account = state.accounts.get(r.get("uid"));
        if (account == null) {
            return fail("unknown account", CODE_NO_ACCOUNT);
        }
        account.clickedButtons.add(r.get("serverId") + "|" + r.get("roleId") + "|" + r.get("id"));
        return ok("success", new LinkedHashMap<>());
    }

    /** The web pages to cache ahead: the game's news page and its banner, both served under page/. */
    private static Map<String, Object> webResources(Req r) {
        if (!PRODUCT_ID.equals(r.get("game_id"))) {
            return fail("unknown game " + r.get("game_id"), CODE_PARAMS_ERROR);
        }
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("url", baseUrl() + "page/banner.css");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("htmls", List.of(baseUrl() + "page/news.html"));
        data.put("lists", List.of(banner));
        data.put("version", 1);
        data.put("preload", 1);
        return ok("success", data);
    }

    private static Map<String, Object> pushToken(Req r) {
        Account account = state.accounts.get(r.get("userId"));
        if (account == null) {
            return fail("unknown account", CODE_NO_ACCOUNT);
        }
        account.pushToken = r.get("firebaseToken");
        return ok("token saved", new LinkedHashMap<>());
    }

    private static Map<String, Object> notificationOpened(Req r) {
        int times = state.notificationOpens.merge(r.get("androidid"), 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("openTimes", String.valueOf(times));
        return ok("success", data);
    }

    // ------------------------------------------------------------------ device reports

    /**
     * sign = MD5(sorted non-empty key=value pairs joined with '&', then SECRETKEY). Gives a server
     * token for the client fingerprint with code 200; any other code tells the app to make new
     * fingerprints, which it is when the device sends a fingerprint the server already gave to
     * another device.
     */
    private static Map<String, Object> fingerprint(Req r) {
        if (!mapSigned(r)) {
            return signError();
        }
        String device = r.get("androidid");
        String clientFp = r.get("clientFp");
        String owner = state.deviceByFingerprint.putIfAbsent(clientFp, device);
        Map<String, Object> data = new LinkedHashMap<>();
        if (!clientFp.isEmpty() && owner != null && !owner.equals(device)) {
            data.put("code", 100);
        } else {
            data.put("code", 200);
            data.put("serverToken", md5(device + clientFp + SECRET_KEY));
        }
        return ok("success", data);
    }

    private static Map<String, Object> riskScore(Req r) {
        if (!mapSigned(r)) {
            return signError();
        }
        state.riskReports.merge(r.get("androidid"), 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("reports", String.valueOf(state.riskReports.get(r.get("androidid"))));
        return ok("success", data);
    }

    /** sign = MD5(gameId + gpid + timeStamp); the verdicts follow what the device reported. */
    private static Map<String, Object> hardwareReport(Req r) {
        if (!signed(r, "gameId", "gpid", "timeStamp")) {
            return signError();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("logId", String.valueOf(++state.hardwareReports));
        // the app sends these as booleans ("true"/"false")
        boolean suspicious = "true".equals(r.get("isRoot")) || "true".equals(r.get("isEmulator"));
        data.put("deviceLegality", suspicious ? "0" : "1");
        data.put("packageIntegrity", r.get("integrityToken").isEmpty() ? "0" : "1");
        data.put("appOwner", "com.android.vending".equals(r.get("installSource")) ? "1" : "0");
        return ok("success", data);
    }

    private static Map<String, Object> installReferrer(Req r) {
        state.referrers.put(r.get("androidid"), r.get("installReferrer"));
        return ok("success", new LinkedHashMap<>());
    }

    private static Map<String, Object> sdkAction(Req r) {
        if (!PRODUCT_ID.equals(r.get("game_id")) && !r.get("game_id").isEmpty()) {
            return fail("unknown game " + r.get("game_id"), CODE_PARAMS_ERROR);
        }
        int times = state.sdkActions.merge(r.get("action"), 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("action", r.get("action"));
        data.put("times", String.valueOf(times));
        return ok("success", data);
    }

    // ------------------------------------------------------------------ state

    private static final class Account {
        String uid;
        String loginName;
        String password;
        String userType;
        String loginToken;
        String pushToken;
        int logins;
        int failedLogins;
        final Map<String, String[]> binds = new LinkedHashMap<>();
        final Map<String, Role> roles = new LinkedHashMap<>();
        final Set<String> clickedButtons = new HashSet<>();

        Role role(String serverId, String roleId) {
            return roles.computeIfAbsent(serverId + "|" + roleId, k -> new Role());
        }
    }

    private static final class Role {
        String name;
        String level;
        String vipLevel;
        int enterTimes;
    }

    private static final class Order {
        String orderId;
        String sdkOrderId;
        String uid;
        String productId;
        String cpOrderId;
        String serverId;
        String roleId;
        String localMoney;
        String localCurrency;
        String purchaseToken;
        String storeOrderId;
        boolean delivered;
    }

    private static final class ShareToken {
        String token;
        String loginAccount;
        String awardId;
        String serverId;
        String roleId;
        String roleName;
        String postId;
    }

    private static final class SocialState {
        final Set<String> invited = new HashSet<>();
        final Set<String> gifted = new HashSet<>();
        final Set<String> rewards = new HashSet<>();
        final List<String> shares = new ArrayList<>();
        boolean liked;

        boolean shared(String shareType) {
            for (String share : shares) {
                if (share.startsWith(shareType + "|")) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class State {
        final List<String> handled = new ArrayList<>();
        final Map<String, Map<String, String>> received = new HashMap<>();
        final Map<String, Account> accounts = new HashMap<>();
        final Map<String, String> guestByDevice = new HashMap<>();
        final Map<String, String> uidByName = new HashMap<>();
        final Map<String, String> uidByToken = new HashMap<>();
        final Map<String, String> uidByBind = new HashMap<>();
        final Map<String, String> loginCodes = new HashMap<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, String> orderBySdkId = new HashMap<>();
        final Map<String, String> orderByToken = new HashMap<>();
        final Map<String, ShareToken> shareTokens = new HashMap<>();
        final Set<String> rewardedShares = new HashSet<>();
        final Map<String, SocialState> social = new HashMap<>();
        final List<String[]> gifts = new ArrayList<>();
        final Set<String> installedDevices = new HashSet<>();
        final Set<String> tcaDevices = new HashSet<>();
        final Map<String, Integer> tcaChecks = new HashMap<>();
        final Map<String, Integer> latestVersions = new HashMap<>();
        final Set<String> thirdPaymentCountries = new HashSet<>();
        final Map<String, String> deviceByFingerprint = new HashMap<>();
        final Map<String, Integer> riskReports = new HashMap<>();
        final Map<String, Integer> notificationOpens = new HashMap<>();
        final Map<String, Integer> sdkActions = new HashMap<>();
        final Map<String, String> referrers = new HashMap<>();
        /** Privacy dialog rule handed out at init: 0 = none. */
        String privacyRule = "0";
        /** Age level for Korean players handed out in the cloud settings: "" = none (the app's own). */
        String koreanAgeLevel = "";
        /** Login mode handed out in the cloud settings: "0" direct (guest), "1" account. */
        String userMode = "0";
        /** Purchase mode handed out in the cloud settings. */
        String purchaseMode = "1";
        int hardwareReports;
        int offlineUploads;

        Account newAccount(String userType, String loginName, String password) {
            Account account = new Account();
            account.uid = String.valueOf(100001 + accounts.size());
            account.userType = userType;
            account.loginName = loginName;
            account.password = password;
            accounts.put(account.uid, account);
            if (loginName != null) {
                uidByName.put(loginName, account.uid);
            }
            return account;
        }

        List<String[]> giftsFor(String account) {
            List<String[]> result = new ArrayList<>();
            for (String[] gift : gifts) {
                if (gift[2].equals(account)) {
                    result.add(gift);
                }
            }
            return result;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static final class Lit {
        final String value;

        Lit(String value) {
            this.value = value;
        }
    }

    private static Lit lit(String value) {
        return new Lit(value);
    }

    /** Whether sign = MD5 of the named fields' values (or literals) joined with no separator. */
    private static boolean signed(Req r, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part instanceof Lit ? ((Lit) part).value : r.get((String) part));
        }
        return md5(sb.toString()).equals(r.get("sign"));
    }

    /** Whether sign = MD5(sorted non-empty key=value pairs joined with '&' + SECRETKEY). */
    private static boolean mapSigned(Req r) {
        // a V3 body carries plain base params beside encData; the sign covers what was encrypted
        Map<String, String> fields = new TreeMap<>(r.encrypted != null ? r.encrypted : r.p);
        String sign = fields.remove("sign");
        return sign != null && sign.equals(md5(joinSorted(fields, "&", true) + SECRET_KEY));
    }

    private static String joinSorted(Map<String, String> fields, String separator, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (skipEmpty && (entry.getValue() == null || entry.getValue().isEmpty())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    private static Map<String, Object> reply(int result, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return reply(1, msg, data);
    }

    private static Map<String, Object> fail(String msg, String errorCode) {
        Map<String, Object> reply = reply(0, msg, "");
        reply.put("error_code", errorCode);
        return reply;
    }

    private static Map<String, Object> signError() {
        return fail("sign error", CODE_SIGN_ERROR);
    }

    private static String baseUrl() {
        return "http://" + HOST + ":" + PORT + "/";
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the text's UTF-8 bytes written as hex digits (EncryptUtils.hexBase64ToString reverses it). */
    private static String hexBase64(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String aesDecrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String aesEncrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static PrivateKey privateKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    private static PublicKey publicKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    /** Text parts of a multipart/form-data body; file parts (e.g. the shared picture) are skipped. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) {
                into.put(name, "(file)"); // an uploaded file is noted by its field only
                continue;
            }
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            into.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
