/*
 * Sends one deliver request to the server for a stored purchase. run validates the ResupplyInfo,
 * builds the POST parameters from IServerPurchaseAction plus any extra parameters added through
 * addExtParams, picks the URL by the store data's platform, and wraps the outcome in a
 * ServerResult. The task also carries a ResupplyCallback, an attempt counter and a needRetry flag
 * that other code can read; equality is by tag, which the constructor takes from the uid.
 */
package com.lanrato.riversdk.core.resupply.task;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.purchase.IServerPurchaseAction;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ServerResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补单任务
 * 支付成功之后存储的OrderInfo数据
 * 支付成功返回的购买结果数据StorePurchaseData
 */
public class DeliverTask implements Task {

    /**
     * Counts requests actually attempted; run increments it only after the input checks pass.
     */
    protected int resupplyTime = 0;
    protected String tag;
    protected ResupplyInfo resupplyInfo;

    protected ResupplyCallback<JSONObject> resupplyCallback;
    protected boolean needRetry = true;
    /**
     * Extra POST parameters merged over the generated ones on every run; a later addExtParams with
     * the same key replaces the earlier value.
     */
    protected Map<String, String> ext;

    public DeliverTask(String uid, ResupplyInfo resupplyInfo) {
        this.tag = uid;
        this.resupplyInfo = resupplyInfo;
        ext = new HashMap<>();

    }

    /**
     * Determine whether it is the same task
     * @param task Where the object whose equality is to be determined
     * @return true The same object false Not the same object
     */
    @Override
    public boolean equals(Object task) {
        if (!(task instanceof DeliverTask)) {
            return super.equals(task);
        }
        DeliverTask item = (DeliverTask) task;

        // Tasks are equal when their tags match and are non-empty, so two tasks for the same uid
        // count as the same task even if their purchases differ; hashCode uses the same tag so
        // hash-based collections agree.
        if (StringVerifyUtil.isNotEmpty(tag) && tag.equals(item.tag)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag);
    }

    public void addExtParams(String key, String value) {
        ext.put(key, value);
    }

    /**
     * 不进行重试
     */
    public void dontRetry() {
        needRetry = false;
    }

    /**
     * 获取补单回调
     */
    public ResupplyCallback<JSONObject> getResupplyCallback() {
        return resupplyCallback;
    }

    /**
     * 补单数据
     */
    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    /**
     * 补单次数
     */
    public int getResupplyTime() {
        return resupplyTime;
    }

    /**
     * 是否需要重试
     */
    public boolean needRetry() {
        return needRetry;
    }

    public void registerCallback(ResupplyCallback<JSONObject> resupplyCallback) {
        this.resupplyCallback = resupplyCallback;
    }

    @Override
    public ServerResult run(IServerPurchaseAction serverPurchaseAction) {
        if (serverPurchaseAction == null) {
            return new ServerResult(ServerResult.ERROR, "UNKNOWN ERROR");
        }
        if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null || resupplyInfo.getOrderInfo() == null) {
            return new ServerResult(ServerResult.ERROR, "Empty parameters");
        }

        // Incremented before the request, so a failed request still counts as an attempt.
        resupplyTime++;
        Map<String, String> params = serverPurchaseAction.getDeliverParams(resupplyInfo.getOrderInfo(),
                resupplyInfo.getStorePurchaseData());
        // putAll overwrites generated parameters that share a key with ext.
        if (ext != null && ext.size() > 0) {
            params.putAll(ext);
        }
        String deliverURL = serverPurchaseAction
                .getDeliverURL(resupplyInfo.getStorePurchaseData().getPlatform());

        return deliverRequest(deliverURL, params);
    }

    @Override
    public String toString() {
        return "DeliverTask{" +
                "tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }

    /**
     * Returns the parsed body when the HTTP call succeeds and the body is valid JSON, with the
     * server's result field as the code (1 = SUCCESS, delivered; anything else = refused); an
     * unsuccessful response, an IOException or a body that fails to parse all give
     * NETWORK_EXCEPTION, with the response body and message or the exception text as the message.
     */
    private ServerResult deliverRequest(String deliverURL, Map<String, String> params) {
        // A missing URL or parameter map yields ERROR without any network call.
        if (TextUtils.isEmpty(deliverURL) || params == null) {
            return new ServerResult(ServerResult.ERROR, "Empty parameters");
        }
        ServerResult result;
        try {
            HttpResponse response = DoRequestUtil.getInstance().doPostRequestSync(deliverURL, params);
            if (response.isSuccessful()) {
                String body = response.body();
                JSONObject json = new JSONObject(body);
                result = new ServerResult(json.optInt("result"), json.optString("msg"));
                result.setResult(json);
            } else {
                String msg = response.body() + ":" + response.message();
                result = new ServerResult(ServerResult.NETWORK_EXCEPTION, msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = new ServerResult(ServerResult.NETWORK_EXCEPTION, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            result = new ServerResult(ServerResult.NETWORK_EXCEPTION, e.toString());
        }
        return result;
    }
}
