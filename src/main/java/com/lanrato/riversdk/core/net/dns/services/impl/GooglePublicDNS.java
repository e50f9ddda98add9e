/*
 * Resolves a host name through the JSON interface of Google's public DNS over HTTPS. lookup calls
 * resolveWithTimeout, which runs fetchUrl on the SDK executor and waits at most three seconds for
 * the response body. parseResult then turns that JSON into addresses labelled with the requested
 * host name. A timeout, an HTTP error, bad JSON, a non-zero status or a missing question or answer
 * all end as an empty list, never null.
 */
package com.lanrato.riversdk.core.net.dns.services.impl;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.dns.DNSConfig;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePublicDNS extends BaseDNSService {
    private static final String TAG = "GooglePublicDNS";

    /**
     * Built lazily on the first fetchUrl call and reused afterwards.
     */
    private OkHttpProxy httpProxy;

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    private String resolveWithTimeout(final String host) {
        Future<String> future = SDKExecutorService.getInstance().executeAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // host is appended to the URL without encoding, as the name query parameter.
                return fetchUrl("https://dns.google/resolve?name=" + host);
            }
        }, null);

        // Stays empty when the wait times out or the task fails, and parseResult treats an empty
        // string as no answer.
        String retVal = "";
        try {
            // Only the caller's wait is bounded; the background request is not cancelled when the
            // wait times out.
            retVal = future.get(DNSConfig.GOOGLE_DNS_LOOKUP_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogHelper.w(TAG, "Google public dns lookup of '" + host + "' timeout!!!");
            LogHelper.w(TAG, e);
        }

        return retVal;
    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        long mStart = System.currentTimeMillis();
        String resultJsonStr = resolveWithTimeout(hostname);
        LogHelper.d(TAG, "lookup(" + hostname + ") cost:" + (System.currentTimeMillis() - mStart));

        List<InetAddress> res = parseResult(hostname, resultJsonStr);

        LogHelper.d(TAG, "lookup(" + hostname + ") res:" + StringVerifyUtil.objectToString(res));

        if (res != null && res.size() > 0) {
            trackServiceType(getName(), hostname);
        }

        return res;
    }

    private String fetchUrl(String url) {
        if (httpProxy == null) {
            httpProxy = new OkHttpProxy.Builder().build();
        }

        try {
            Response response = httpProxy.get()
                    .url(url)
                    .tag(url)
                    .addHeader("Content-Type", "application/json")
                    .execute();
            // A null response, a non-2xx status and any exception all fall through to the empty
            // string below.
            if (response != null && response.isSuccessful()) {
                return response.body().string();
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Parse ip address from json.
     *
     * @param hostName domain name
     * @param jsonStr  result json string
     * @return ip list
     */
    @RiverLogger
    private List<InetAddress> parseResult(String hostName, String jsonStr) {
        LogHelper.d(TAG, "parseResult hostname=" + hostName + " jsonResultStr=" + jsonStr);
        List<InetAddress> returnArray = new ArrayList<InetAddress>();

        if (StringVerifyUtil.isEmpty(jsonStr)) {
            return returnArray;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optInt gives 0 when Status is absent, so a body without Status passes this check;
            // any non-zero status yields no addresses.
            int status = jsonObject.optInt("Status");
            if (status != 0) {
                return returnArray;
            }

            JSONArray questionArray = jsonObject.optJSONArray("Question");
            if (questionArray == null || questionArray.length() == 0) {
                return returnArray;
            }

            int quesAreaSize = questionArray.length();
            JSONObject ques = null;
            for (int i = 0; i < quesAreaSize; i++) {
                ques = questionArray.getJSONObject(i);
                // Prefix match, so an echoed name such as 'example.com.' matches hostName
                // 'example.com'.
                if (ques.getString("name").startsWith(hostName)) {
                    // found!
                    break;
                }

                // Reset on every miss, so ques is non-null after the loop only when a match broke
                // out of it.
                ques = null;
            }

            if (ques == null) {
                return returnArray;
            }

            JSONArray answerArray = jsonObject.optJSONArray("Answer");
            if (answerArray == null || answerArray.length() == 0) {
                return returnArray;
            }

            int ansAreaSize = answerArray.length();

            JSONObject answer = null;
            for (int i = 0; i < ansAreaSize; i++) {
                answer = answerArray.getJSONObject(i);
                String data = answer.getString("data");
                // Only Answer entries whose data is an IP literal go through getByName, which then
                // parses it without a system lookup; other entries are skipped. If data is
                // missing, the exception empties the whole list.
                if (!NetUtil.isIPv4Address(data) && !NetUtil.isIPv6Address(data)) {
                    continue;
                }
                byte[] ip = InetAddress.getByName(data).getAddress();
                if (NetUtil.isIPv4Address(data)) { // ipv4
                    // getByAddress attaches hostName to the raw bytes without another lookup, so
                    // the returned addresses carry the requested name.
                    returnArray.add(InetAddress.getByAddress(hostName, ip));
                } else if (NetUtil.isIPv6Address(data)) {
                    returnArray.add(InetAddress.getByAddress(hostName, ip));
                }
            }
        } catch (JSONException | UnknownHostException e) {
            e.printStackTrace();
            // Addresses collected before the error are discarded, so the result is all or nothing.
            returnArray.clear();
        }

        return returnArray;
    }
}
