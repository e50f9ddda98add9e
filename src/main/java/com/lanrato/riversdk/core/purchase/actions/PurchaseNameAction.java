/*
 * Base class for purchase steps. Each step gets an input, reports its end through a Chain, and may
 * keep a typed PurchaseResult. start records the input and then calls the subclass's run. The step
 * then calls proceed to pass output onward, or finished to end with a purchase status and a
 * payment code. In the shown code, the statuses are 1 for success, 0 for failure, -1 for a cancel
 * and 2 for an error. The shared helpers build the usual endings for exceptions, network errors
 * and unknown errors. A static table maps action names to default error codes.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

/**
 * 说明：支付动作
 */
public abstract class PurchaseNameAction<IN, OUT extends PurchaseResult> implements PurchaseResult.PurchaseStatus {

    // error code of each action, looked up by the action name
    private static final Map<String, Integer> errorCodes = new HashMap<>();
    static {
        // Several names share a code: the three Deliver variants all use 20051, and InitAction and
        // SubsInitAction both use 20000.
        errorCodes.put("ConsumeAction", 20040);
        errorCodes.put("ConsumeListAction", 20041);
        errorCodes.put("DeliverAction", 20051);
        errorCodes.put("DeliverPutExtAction", 20051);
        errorCodes.put("DeliverAsyncAction", 20051);
        errorCodes.put("GetOrderIdAction", 20021);
        errorCodes.put("GetOrderIdAsyncAction", 20021);
        errorCodes.put("InAppPurchaseAction", 20030);
        errorCodes.put("InitAction", 20000);
        errorCodes.put("QueryAction", 20010);
        errorCodes.put("QueryProductListAction", 20010);
        errorCodes.put("QueryPurchases2Action", 20009);
        errorCodes.put("QueryPurchasesAction", 20009);
        errorCodes.put("SubsInitAction", 20000);
        errorCodes.put("SubsPurchaseAction", 20031);
        errorCodes.put("SubsQueryAction", 20011);
        errorCodes.put("AcknowledgeAction", 20045);
        errorCodes.put("SubsAckListAction", 20046);
        errorCodes.put("ShowInAppMsgsAction", 20090);
    }

    /**
     * Looks up the default code by exact action name. A null or empty name, or a name not in the
     * table, gives 10000. For example, "InitAction" gives 20000 and "Foo" gives 10000.
     */
    public static int getErrorCodeByStep(String actionType) {
        if (TextUtils.isEmpty(actionType)) {
            return 10000;
        }

        return (errorCodes.containsKey(actionType)) ? errorCodes.get(actionType) : 10000;
    }

    /**
     * Set by the constructor. exceptionCallback uses it as the log tag.
     */
    public final String name;

    /**
     * Written only by start, so it stays null when run is called directly.
     */
    private IN params;

    /**
     * Subclasses set this on success. It stays null after a failure, a cancel or an error.
     */
    private OUT purchaseResult;

    /**
     * Defaults to true. It is public, so it can be changed directly as well as through
     * setActionCancelable.
     */
    public boolean isCancelable = true;

    public PurchaseNameAction(String name) {
        this.name = name;
    }

    public IN getParams() {
        return params;
    }

    public OUT getPurchaseResult() {
        return purchaseResult;
    }

    public void setPurchaseResult(OUT purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    public void setActionCancelable(boolean actionCancelable) {
        isCancelable = actionCancelable;
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    public abstract void run(Chain chain, IN in);

    /**
     * Callers should use start rather than run, so that getParams returns the input this step ran
     * with.
     */
    public void start(Chain chain, IN params) {
        this.params = params;
        run(chain, params);
    }

    /**
     * Steps talk to the chain only through this interface: proceed passes output to the next step,
     * and finished ends the whole chain. Each step above calls exactly one of these for each
     * outcome.
     */
    public interface Chain {
        void proceed(Object out, @PurchaseResult.PurchaseStatus int code);

        void proceed(Object out);

        void finished(String actionName, @PurchaseResult.PurchaseStatus int purchaseStatusCode, int paymentCode, String message, Map<String, Object> extendMsg);
    }

    public void exceptionCallback(Context context, ActionChain actionChain, String actionName, int paymentCode, Exception e) {
        exceptionCallback(context, actionChain, actionName, paymentCode, e, null);
    }

    /**
     * Always ends with status 2. The message shown is the r1_gp_purchase_error resource when a
     * context exists, otherwise a fixed English text. The exception string is put under EXT_MSG.
     * If a map is passed in, that same map is changed.
     */
    public void exceptionCallback(Context context, ActionChain actionChain, String actionName, int paymentCode, Exception e, Map<String, Object> extendMsg) {
        LogHelper.exception(name, e);
        String message;
        if (null != context) {
            message = ResourceUtils.getString(context,"r1_gp_purchase_error");
        } else {
            message = "Error during purchase.";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(e.toString());
        StackTraceElement[] elements = e.getStackTrace();
        // A stack trace can be empty, so the first frame is added only when there is one.
        if (elements.length >= 1) {
            stringBuilder.append(System.getProperty("line.separator"));
            stringBuilder.append(elements[0].toString());
        }

        if (extendMsg  == null) {
            extendMsg = new HashMap<>(4);
        }
        extendMsg.put("EXT_MSG", stringBuilder.toString());
        actionChain.finished(actionName, 2, paymentCode, message, extendMsg);
    }

    /**
     * Always ends with status 2. The message passes through getNetErrorMsg, which adds the
     * "[10001]" prefix.
     */
    public void netErrorCallback(Context context, ActionChain actionChain, String actionName, int paymentCode, String description, Map<String, Object> extendMsg) {
        actionChain.finished(actionName, 2, paymentCode, getNetErrorMsg(context, description), extendMsg);
    }

    /**
     * Ends with status 0 and a fixed message, whatever the cause.
     */
    public void unKnownErrorCallback(ActionChain actionChain, String actionName, int paymentCode, Map<String, Object> extendMsg) {
        actionChain.finished(actionName, 0, paymentCode, "Error during purchase.", extendMsg);
    }

    /**
     * An empty or null description is replaced by the r1_network_error resource, and the "[10001]"
     * prefix is added in every case. For example, "timeout" becomes "[10001]timeout".
     */
    public String getNetErrorMsg(Context context, String description) {
        String describe = description;
        if (TextUtils.isEmpty(describe)) {
            describe = ResourceUtils.getString(context,"r1_network_error");
        }

        describe = "[10001]" + describe;

        return describe;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return null;
    }
}
