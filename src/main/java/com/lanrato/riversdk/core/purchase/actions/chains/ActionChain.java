/*
 * Drives one purchase as an ordered list of actions, with each ActionChain instance acting as a
 * cursor whose index names the next action to run. proceed starts actions[index] and hands it a
 * fresh chain one position further on, sharing the same actions list and purchase objects and an
 * appended indexFlow trail. An action reports back either by calling proceed directly or by
 * calling finished with a status code. finished switches to the main thread and then either moves
 * on using the reporting action's stored result or ends the purchase through the listener wrapper.
 * Running past the last action ends the purchase with the last action's result.
 */
package com.lanrato.riversdk.core.purchase.actions.chains;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.IServerPurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.callback.ActionListener;
import com.lanrato.riversdk.core.purchase.callback.PurchaseLimitedStrategy;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListenerWrapper;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 支付流程的data
 */
public class ActionChain implements PurchaseNameAction.Chain {
    public static final String TAG = "ActionChain";
    public static final String DEFAULT_ERRORMSG = "Error during purchase.";

    /**
     * 流程数据源
     */
    public List<PurchaseNameAction> actions;

    /**
     * 扩展数据的流程
     */
    public List<PurchaseNameAction> preActions = new ArrayList<>();
    /**
     * preActions and afterActions keep only the latest batch given to addPreAction or
     * addAfterAction. The actions themselves are also inserted into actions, which every chain of
     * one purchase shares because createActionChain passes the same list on.
     */
    public List<PurchaseNameAction> afterActions = new ArrayList<>();

    /**
     * 执行到第几个了
     */
    public final int index;

    /**
     * 本次操作执行的Action 的索引走过的流程
     */
    public String indexFlow;

    /**
     * 用于回调流程
     */
    private PurchaseListener listenerWrapper;

    /**
     * Held softly, so getContext can return null once the context has been collected; callers that
     * cast or use it must allow for that.
     */
    private SoftReference<Context> contextRef;

    /**
     * 项目方业务的回调监听
     */
    public ActionListener actionListener;

    public PurchaseAction purchaseAction;

    public PurchaseHandler purchaseHandler;

    public PurchaseInfo purchaseInfo;

    public IServerPurchaseAction serverAction;

    /**
     * 发起请求时的购买策略
     */
    public PurchaseLimitedStrategy limitedStrategy;

    public ActionChain(Context context, List<PurchaseNameAction> actions, int index, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        this(context, actions, index, purchaseHandler, purchaseAction, "");
    }

    /**
     * Purchase info, server action, listener and strategy are read from purchaseAction at
     * construction. Each new chain in the flow therefore rereads them instead of inheriting
     * changes made on the previous chain.
     */
    public ActionChain(Context context, List<PurchaseNameAction> actions, int index, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String indexFlow) {
        this.contextRef = new SoftReference<>(context);
        this.actions = actions;
        this.index = index;
        this.purchaseHandler = purchaseHandler;
        this.purchaseAction = purchaseAction;
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.serverAction = purchaseAction.getServerAction();
        this.listenerWrapper = createListenerWrapper(purchaseAction);
        this.actionListener = purchaseAction.getActionListener();
        this.limitedStrategy = purchaseAction.getLimitedStrategy();
        this.indexFlow = indexFlow;
    }

    /**
     * Replaces the listener on this chain only; the next chain built in proceed reads the listener
     * from purchaseAction again.
     */
    public void registerActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Each chain builds its own wrapper around the purchase listener, bound to that chain.
     */
    private PurchaseListener createListenerWrapper(PurchaseAction purchaseAction) {
        return new PurchaseListenerWrapper(this, purchaseAction.getPurchaseListener());
    }

    /**
     * 添加在流程最前面的Action
     */
    public void addPreAction(PurchaseNameAction... actions) {
        // Inserting at position 0 shifts every existing position, so this must happen before
        // proceed starts any action; otherwise existing chains' indices would point to different
        // actions. actions must be a modifiable list.
        if (actions != null && actions.length > 0) {
            this.preActions = Arrays.asList(actions);
            this.actions.addAll(0, this.preActions);
        }
    }

    /**
     * 添加在流程最后面的Action
     */
    public void addAfterAction(PurchaseNameAction... actions) {
        if (actions != null && actions.length > 0) {
            this.afterActions = Arrays.asList(actions);
            this.actions.addAll(this.afterActions);
        }
    }

    /**
     * Valid positions run from 0 through size inclusive, and size appends. A null action or an
     * out-of-range index is refused with false instead of throwing.
     */
    public boolean insertAction(int index, PurchaseNameAction action) {
        if (action == null) {
            return false;
        }
        if (index < 0 || index > actions.size()) {
            return false;
        }
        actions.add(index, action);
        return true;
    }

    @Override
    @RiverLogger
    public void finished(final String step, final int statusCode, final int errorCode, final String errorMsg, final Map<String, Object> ext) {
        LogHelper.d(TAG, "finished step=" + step + " statusCode=" + statusCode + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext );

        // Dispatch goes through the SDK executor's main-thread runner, so the handlers and the
        // listener callbacks they trigger run on the main thread, whichever thread reported.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                // Status -1 is cancel, 1 success and 2 error; any other value, for example 0,
                // counts as failure.
                switch (statusCode) {
                    case -1: //cancel
                        handleCallbackCancel(step, errorCode, errorMsg, ext);
                        break;
                    case 1: //success
                        handleCallbackSuccess(step, errorCode, errorMsg, ext);
                        break;
                    case 2: //error
                        handleCallbackError(step, errorCode, errorMsg, ext);
                        break;
                    default: //failed
                        handleCallbackFailed(step, errorCode, errorMsg, ext);
                        break;
                }
            }
        });
    }

    @RiverLogger
    protected void handleCallbackCancel(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackCancel step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        // A cancel that carries ext is reported as an error with that ext, and only a cancel
        // without ext reaches onCancel.
        if (ext != null) {
            finishAndCallbackError(errorCode, errorMsg, ext);
        } else {
            finishAndCallbackCancel();
        }
    }

    @RiverLogger
    protected void handleCallbackSuccess(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackSuccess step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        if (actions == null || index < 0 || index > actions.size()) {
            // 理论上是肯定不会到这个逻辑分支中的 该分支属于容错逻辑
            finishAndCallbackFailed(10000, DEFAULT_ERRORMSG);
            return;
        }
        // index is one past the action that reported. For example, the chain started for
        // actions[2] has index 3, so index - 1 finds that action again and reads the result it
        // stored.
        PurchaseNameAction currentAction = actions.get(index - 1); //从0开始的所以需要再减1
        // The step name gives the failure code used when no usable result is found.
        int currentFailedCode = PurchaseNameAction.getErrorCodeByStep(step);
        PurchaseResult purchaseResult = currentAction.getPurchaseResult();
        LogHelper.d(TAG, "curr purchaseResult=" + StringVerifyUtil.objectToString(purchaseResult));
        if (purchaseResult == null) {
            //预防性容错 一般不可能为null
            finishAndCallbackFailed(currentFailedCode, DEFAULT_ERRORMSG);
            return;
        }
        try {
            // A stored result that is not successful ends the purchase as failed, even though the
            // action reported success status. A successful one moves on with the action's params.
            if (purchaseResult.isSuccess()) {
                callbackSucc(step, purchaseResult, currentAction.getParams());
            } else {
                finishAndCallbackFailed(purchaseResult.getCode(), purchaseResult.getMsg());
            }
        } catch (ClassCastException castException) { // 返回的结果类型不对 抛出类型转换异常
            castException.printStackTrace();
            finishAndCallbackFailed(currentFailedCode, DEFAULT_ERRORMSG);
        }
    }

    @RiverLogger
    protected void handleCallbackError(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackError step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        finishAndCallbackError(errorCode, errorMsg, ext);
    }

    @RiverLogger
    protected void handleCallbackFailed(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackFailed step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        // As with cancel, a failure carrying ext is reported as an error so that the ext reaches
        // the listener.
        if (ext != null) {
            finishAndCallbackError(errorCode, errorMsg, ext);
        } else {
            finishAndCallbackFailed(errorCode, errorMsg);
        }
    }

    /**
     * 回调下一步
     */
    protected void callbackSucc(String step, PurchaseResult result, Object params) {
        // Moving on uses this chain's own index, which already points at the action after the one
        // that reported.
        proceed(params);
    }

    /**
     * The finishAndCallback methods end the purchase through the listener wrapper and do nothing
     * if no wrapper exists.
     */
    public void finishAndCallbackCancel() {
        if (listenerWrapper != null) {
            listenerWrapper.onCancel();
        }
    }

    public void finishAndCallbackFailed(int errorCode, String errorMsg) {
        if (listenerWrapper != null) {
            listenerWrapper.onFailure(errorCode, errorMsg);
        }
    }

    public void finishAndCallbackSucc(Object result) {
        if (listenerWrapper != null) {
            listenerWrapper.onSuccess(result);
        }
    }

    public void finishAndCallbackError(int errorCode, String errorMsg, Map<String, Object> ext) {
        if (listenerWrapper != null) {
            listenerWrapper.onError(errorCode, errorMsg, ext);
        }
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * Always returns a settings object: a missing purchaseAction or missing settings gives a new
     * default one.
     */
    public ProductCacheSettings getProductCacheSettings() {
        ProductCacheSettings productCacheSettings = purchaseAction != null ? purchaseAction.getProductCacheSettings() : null;
        return productCacheSettings == null ? new ProductCacheSettings() : productCacheSettings;
    }

    /**
     * Cancel is reported only when purchaseAction exists and says so; proceed acts on it only
     * before cancelable actions.
     */
    public boolean isCancel() {
        return purchaseAction != null && purchaseAction.isCancel();
    }

    @Override
    public void proceed(Object params) {
        proceed(params, index);
    }

    @Override
    public void proceed(Object params, int index) {
        LogHelper.d(TAG, "proceed index = " + index + " params=" + StringVerifyUtil.objectToString(params));
        // A negative index is treated as a programming error and throws rather than ending the
        // purchase.
        if (index < 0) {
            throw new RuntimeException("proceed error index = " + index);
        }
        // Past the end, the purchase ends with the last executed action's result. For example,
        // with four actions the chain given to actions[3] has index 4, so proceed reads
        // actions[3]'s result and either passes its payload to onSuccess or fails with its code
        // and message.
        if (index >= actions.size()) {
            LogHelper.w(TAG, index + " out of bounds!!");
            //输出返回最后一个Action的结果
            PurchaseResult purchaseResult = actions.get(index - 1).getPurchaseResult();
            LogHelper.d(TAG, "pre index=" + (index - 1) + " purchaseResult=" + StringVerifyUtil.objectToString(purchaseResult));
            if (purchaseResult == null) {
                LogHelper.w(TAG, "pre purchaseResult is null!!callback failed!!");
                finishAndCallbackFailed(10000, DEFAULT_ERRORMSG);
                return;
            }
            if (!purchaseResult.isSuccess()) { //超过流程了 且失败了 直接回调失败
                LogHelper.w(TAG, "pre purchaseResult is failed!!code=" + purchaseResult.getCode() + " msg:" + purchaseResult.getMsg());
                finishAndCallbackFailed(purchaseResult.getCode(), purchaseResult.getMsg());
                return;
            }
            try {
                finishAndCallbackSucc(purchaseResult.getResult());
            } catch (ClassCastException castException) { // 如果是成功的但是结果对不上 也认为是失败
                castException.printStackTrace();
                finishAndCallbackFailed(10000, DEFAULT_ERRORMSG);
            }

            return;
        }

        PurchaseNameAction currentAction = actions.get(index);
        LogHelper.d(TAG, "proceed index = " + index + " currentAction is " + currentAction.name);
        // A user cancel stops the flow only before a cancelable action; non-cancelable steps still
        // run after a cancel.
        if (isCancel() && currentAction.isCancelable()) {
            LogHelper.d(TAG, "user cancel! currentAction is " + currentAction.name);
            finishAndCallbackCancel();
            return;
        }
        // The index is appended as text, so starting actions 0, 1 and 2 builds "012". The extended
        // trail is handed to the next chain.
        indexFlow += index;
        currentAction.start(createActionChain(getContext(), actions, index + 1, purchaseHandler, purchaseAction, indexFlow), params);
    }

    protected ActionChain createActionChain(Context context, List<PurchaseNameAction> actions, int index, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String indexFlow) {
        return new ActionChain(getContext(), actions, index, purchaseHandler, purchaseAction, indexFlow);
    }

    /**
     * 若index为0，返回的则为当前的
     */
    protected PurchaseNameAction getCurrentAction() {
        // With index 0 no action has run yet, so the first action is returned; otherwise index - 1
        // is the action this chain was created for.
        int curIndex = (index == 0) ? 0 : index - 1;
        if (actions == null || curIndex >= actions.size()) {
            return null;
        }
        return actions.get(curIndex);
    }

    /**
     * 获取上一个执行Action的index 注意：普通业务中 不需要使用
     */
    protected int getPreIndex(int curIndex) {
        // Reads single characters of indexFlow, so it relies on every index being one digit. For
        // example, with "012" and curIndex 2, the 2 sits at position 2 and the character before it
        // gives 1. A curIndex not in the trail gives the last index run.
        if (StringVerifyUtil.isEmpty(indexFlow)) {
            return -1;
        }
        int firstIndex = indexFlow.indexOf(String.valueOf(curIndex));
        if (firstIndex == 0) {
            return -1;
        }
        if (firstIndex != -1) {
            return Integer.parseInt(indexFlow.substring(firstIndex - 1, firstIndex)); //获取indexFlow 即 curIndex 的前一个
        } else {
            return Integer.parseInt(indexFlow.substring(indexFlow.length() - 1)); //indexFlow的末尾即是
        }
    }

    /**
     * Returns the first position whose action name matches, so with duplicate names only the
     * earliest is found. It returns -1 for an empty name or when nothing matches.
     */
    public int nameOfActionIndex(String actionName) {
        if (StringVerifyUtil.isEmpty(actionName)) {
            return -1;
        }
        for (int i = 0; i < actions.size(); i++) {
            if (actionName.equals(actions.get(i).name)) {
                return i;
            }
        }
        return -1;
    }
}
