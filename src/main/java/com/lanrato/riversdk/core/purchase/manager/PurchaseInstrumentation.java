/*
 * Turns each store request (in-app message check, purchase history, pre-register reward, product
 * detail query and purchase) into a PurchaseAction configured through chained setters. Each action
 * is wrapped in an anonymous PurchaseTask whose run() starts it, and the task is handed to the
 * PurchaseTaskPool singleton. Purchase tasks also get lifecycle, cancel and background callbacks
 * bound before they run, and are then registered with the pool's watchdog. Activity results,
 * cancellation and going to the background are not sent to actions directly: they are forwarded to
 * the pool. The only state held here is the lazily created singleton.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.IServerPurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.PreRegisterEndAction;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.ResupplyAction;
import com.lanrato.riversdk.core.purchase.actions.ResupplyAction.IContactServiceAction;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.actions.listeners.AsyncPurchaseActionListener;
import com.lanrato.riversdk.core.purchase.actions.listeners.CustomPurchaseActionListener;
import com.lanrato.riversdk.core.purchase.callback.ActionListener;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseActivityLifeCycleCallback;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAppStatusCallback;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseCancelCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseLimitedStrategy;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付管理器
 *
 */
@RiverLogger
public class PurchaseInstrumentation {

    private static final String LOG_TAG = "PInstrumentation";
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object rather than a partly initialised one.
     */
    private static volatile PurchaseInstrumentation instance;

    /**
     * Private so that getInstance is the only way in. The app status listener is therefore
     * registered once, for the life of the singleton, and not once per purchase.
     */
    private PurchaseInstrumentation() {
        RiverSDKApplicationProxy.registerAppStatusListener(new RiverSDKApplicationProxy.AppStatusListener() {
            @Override
            public void onForeground(boolean isLaunch) {
            }
            @Override
            public void onBackground() {
                // Only the background transition does anything, and it passes the activity current
                // at that moment to the pool. A foreground or launch event is ignored.
                PurchaseTaskPool.getInstance().onAppIntoBackground(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

    /**
     * Attaches three callbacks to a purchase task, each forwarding to the task's action.
     * getAction() is read when the callback fires, not when it is bound, so a later setAction on
     * the task changes which action receives these events.
     */
    private void bindPurchaseCallbacks(PlatformInfo.Platform platform, final PurchaseTask task) {
        LogHelper.d("PurchaseInstrumentation", "setOnlyPurchaseCallback platform=" + platform + " task=" + task);
        task.setOnPurchaseActivityLifeCycleCallback(new OnPurchaseActivityLifeCycleCallback() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                task.getAction().onActivityResult(activity, requestCode, resultCode, data);
            }
        });
        task.setOnPurchaseCancelCallback(new OnPurchaseCancelCallback() {
            @Override
            public void onCancel() {
                // Cancelling only sets a flag on the action. The task is not stopped or removed
                // here, so the action has to check the flag itself.
                task.getAction().setCancel(true);
            }
        });
        // HUAWEI and SAMSUNG get no background callback, so sending the app to the background
        // never disposes their action through this path. Every other platform gets one, and so
        // does a null platform, since null matches neither value.
        if (!(platform == PlatformInfo.Platform.HUAWEI || platform == PlatformInfo.Platform.SAMSUNG)) {
            task.setOnPurchaseAppStatusCallback(new OnPurchaseAppStatusCallback() {
                @Override
                public void onAppIntoBackground(Context context) {
                    task.getAction().dispose(context);
                }
            });
        }
    }

    /**
     * The first, unlocked null check avoids taking the lock once the instance exists. The second
     * check, inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static PurchaseInstrumentation getInstance() {
        if (instance == null) {
            synchronized (PurchaseInstrumentation.class) {
                if (instance == null) {
                    instance = new PurchaseInstrumentation();
                }
            }
        }
        return instance;
    }

    /**
     * Cancel purchase
     */
    public void cancel() {
        LogHelper.d("PurchaseInstrumentation", "cancel");
        // Cancellation is routed through the pool rather than to a particular action, so which
        // tasks are affected is decided there.
        PurchaseTaskPool.getInstance().onCancel();
    }

    /**
     * Check in app messages if any
     *
     * @param context
     * @param platform
     * @param listener
     */
    public void checkShowInAppMessages(final Context context, PlatformInfo.Platform platform, PurchaseListener<EapInAppMsgsResult> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkShowInAppMessages context=" + context + " platform=" + platform + " listener=" + listener);
        // Only the platform and listener are set; there is no purchase info, server action or
        // after action, so the result of showInAppMessages goes straight to the listener.
        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseListener(listener);
        // The two-argument constructor leaves runOnWorkThread() true, and no callbacks are bound,
        // so this task's callback getters return null.
        PurchaseTask task = new PurchaseTask("checkShowInAppMessages", purchaseAction) {
            @Override
            public void run() {
                purchaseAction.showInAppMessages(context);
            }
        };
        PurchaseTaskPool.getInstance().execute(task);
    }

    /**
     * Looks up the store's existing purchases and reports them as a list. The optional
     * actionListener is passed to the action as-is.
     */
    public void checkPurchaseHistory(final Context context, PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, ActionListener actionListener, PurchaseListener<List<StorePurchaseData>> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkPurchaseHistory context=" + context + " purchaseInfo=" + purchaseInfo + " platform=" + platform
                + " actionListener=" + actionListener + " listener=" + listener);
        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPurchaseInfo(purchaseInfo)
                .setPlatform(platform)
                .setPurchaseListener(listener)
                .setActionListener(actionListener);
        // The chain ends with this step: it receives the list of store purchases and calls
        // finishAndCallbackSucc with it, so the listener's success result is that list, not a
        // Bundle.
        purchaseAction.setAfterActions(new PurchaseNameAction<List<StorePurchaseData>, PurchaseResult<Object>>("CheckPurchasesLastAction") {
            @Override
            public void run(Chain chain, List<StorePurchaseData> storePurchaseDatas) {
               ((ActionChain) chain).finishAndCallbackSucc(storePurchaseDatas);
            }
        });
        PurchaseTask task = new PurchaseTask("checkPurchaseHistory", purchaseAction) {
            @Override
            public void run() {
                purchaseAction.checkPurchaseHistory(context);
            }
        };
        PurchaseTaskPool.getInstance().execute(task);
    }

    /**
     * Consumes one purchase the caller already has, instead of starting a new store purchase.
     * After consumption the chain is given PreRegisterEndAction and then ResupplyAction with
     * false, in the order they are passed to setAfterActions.
     */
    @Deprecated
    public void getPreRegisterReward(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                                     final StorePurchaseData prePurchaseData, IServerPurchaseAction serverAction, IContactServiceAction contactServiceAction,
                                     PurchaseListener<Bundle> listener) {

        LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " prePurchaseData=" + prePurchaseData + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " listener=" + listener);

        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setServerAction(serverAction)
                .setPurchaseListener(listener)
                .setAfterActions(new PreRegisterEndAction("PreRegisterEndAction"),
                        new ResupplyAction("ResupplyAction", contactServiceAction, false));
        PurchaseTask task = new PurchaseTask("getPreRegisterReward", purchaseAction) {
            @Override
            public void run() {
                // Capacity 1 because exactly one element is added. A null prePurchaseData would
                // still be added, as a single null element.
                List<StorePurchaseData> storePurchaseDatas = new ArrayList<>(1);
                storePurchaseDatas.add(prePurchaseData);
                purchaseAction.consumeSpecificPurchases(activity, storePurchaseDatas);
            }
        };
        PurchaseTaskPool.getInstance().execute(task);
    }

    /**
     *
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d("PurchaseInstrumentation", "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // Results are handed to the pool, not to a specific action. A purchase task receives them
        // through the lifecycle callback bound in bindPurchaseCallbacks.
        PurchaseTaskPool.getInstance().onActivityResult(activity,requestCode, resultCode, data);
    }

    /**
     * Picks the flow from purchaseInfo's purchase mode: "3" goes to purchaseAsync, "2" to
     * purchaseAsyncSubmit, and anything else, including null, to purchaseNormal. purchaseInfo must
     * not be null because getPurchaseMode is called on it. The three target methods take
     * productCacheSettings before purchaseListener, the reverse of this method's order.
     */
    public void purchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                         IServerPurchaseAction serverAction, IContactServiceAction contactServiceAction,
                         PurchaseLimitedStrategy limitedStrategy, PurchaseListener<Bundle> purchaseListener,
                         ProductCacheSettings productCacheSettings, BasePurchaseBusinessImpl business) {
        LogHelper.d("PurchaseInstrumentation", "purchase activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseListener
                + " productCacheSettings=" + productCacheSettings + " business=" + business);
        String purchaseMode = purchaseInfo.getPurchaseMode();
        if ("3".equals(purchaseMode)) {
            purchaseAsync(activity, platform, purchaseInfo, serverAction
                    , contactServiceAction, limitedStrategy, productCacheSettings, purchaseListener, business);
        } else {
            if ("2".equals(purchaseMode)) {
                purchaseAsyncSubmit(activity, platform, purchaseInfo, serverAction
                        , contactServiceAction, limitedStrategy, productCacheSettings, purchaseListener, business);
            } else {
                purchaseNormal(activity, platform, purchaseInfo, serverAction, contactServiceAction, limitedStrategy, productCacheSettings, purchaseListener, business);
            }
        }
    }

    /**
     * Uses AsyncPurchaseActionListener and sets no after actions, unlike the other two purchase
     * flows, so the chain ends once startPurchaseAsync's own steps are done.
     */
    public void purchaseAsync(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                              IServerPurchaseAction serverAction, IContactServiceAction contactServiceAction,
                              PurchaseLimitedStrategy limitedStrategy, ProductCacheSettings productCacheSettings,
                              PurchaseListener<Bundle> purchaseListener, BasePurchaseBusinessImpl business) {
        LogHelper.d("PurchaseInstrumentation", "purchaseAsync activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " productCacheSettings=" + productCacheSettings
                + " purchaseListener=" + purchaseListener + " business=" + business);
        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setActionListener(new AsyncPurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo, business))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings);
        // The third constructor argument is false, so runOnWorkThread() reports false for every
        // purchase task, unlike the query tasks, which keep the default of true.
        PurchaseTask purchaseTask = new PurchaseTask("purchaseAsync", purchaseAction, false) {
            @Override
            public void run() {
                purchaseAction.startPurchaseAsync(activity);
            }
        };
        // Bound before execute so the callbacks are already in place once the pool starts the
        // task. An activity result or cancel arriving early would otherwise find null callbacks.
        bindPurchaseCallbacks(platform, purchaseTask);
        PurchaseTaskPool.getInstance().execute(purchaseTask);
        // The watchdog is added after execute, so it only ever sees a task that has already been
        // submitted.
        PurchaseTaskPool.getInstance().addWatchDog(purchaseTask);
    }

    /**
     * Same as purchaseAsync except that it calls startPurchaseAsyncSubmit and adds a
     * ResupplyAction after action built from contactServiceAction.
     */
    public void purchaseAsyncSubmit(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                                    IServerPurchaseAction serverAction, IContactServiceAction contactServiceAction,
                                    PurchaseLimitedStrategy limitedStrategy, ProductCacheSettings productCacheSettings,
                                    PurchaseListener<Bundle> purchaseListener, BasePurchaseBusinessImpl business) {
        LogHelper.d("PurchaseInstrumentation", "purchaseAsyncSubmit activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " productCacheSettings=" + productCacheSettings
                + " purchaseListener=" + purchaseListener + " business=" + business);
        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setActionListener(new AsyncPurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo, business))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setAfterActions(new ResupplyAction("ResupplyAction", contactServiceAction));
        PurchaseTask purchaseTask = new PurchaseTask("purchaseAsyncSubmit", purchaseAction, false) {
            @Override
            public void run() {
                purchaseAction.startPurchaseAsyncSubmit(activity);
            }
        };
        bindPurchaseCallbacks(platform, purchaseTask);
        PurchaseTaskPool.getInstance().execute(purchaseTask);
        PurchaseTaskPool.getInstance().addWatchDog(purchaseTask);
    }


    /**
     * Used for every purchase mode other than "2" and "3". It uses CustomPurchaseActionListener
     * instead of the async listener and ends with a ResupplyAction.
     */
    public void purchaseNormal(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                               IServerPurchaseAction serverAction, IContactServiceAction contactServiceAction,
                               PurchaseLimitedStrategy limitedStrategy, ProductCacheSettings productCacheSettings,
                               PurchaseListener<Bundle> purchaseListener, BasePurchaseBusinessImpl business) {
        LogHelper.d("PurchaseInstrumentation", "purchaseNormal activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " productCacheSettings=" + productCacheSettings
                + " purchaseListener=" + purchaseListener + " business=" + business);

        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setActionListener(new CustomPurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo, business))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setAfterActions(new ResupplyAction("ResupplyAction", contactServiceAction));
        // The name "purchase" is one of the names destroy passes to disposeTaskIfRun, so renaming
        // this task changes what destroy finds.
        PurchaseTask purchaseTask = new PurchaseTask("purchase", purchaseAction, false) {
            @Override
            public void run() {
                purchaseAction.startPurchase(activity);
            }
        };
        bindPurchaseCallbacks(platform, purchaseTask);
        PurchaseTaskPool.getInstance().execute(purchaseTask);
        PurchaseTaskPool.getInstance().addWatchDog(purchaseTask);
    }

    /**
     * queryProductDetails
     */
    public void queryProductIdDetails(final Context context, PlatformInfo.Platform platform, final int type, final List<String> productIds,
                                      ProductCacheSettings productCacheSettings, PurchaseListener<JSONObject> listener){
        // Queries product details of the given type for the listed product IDs, using
        // productCacheSettings. Both type and productIds reach queryProductDetails unchanged.
        LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context=" + context + " platform=" + platform + " type=" + type
                + " productIds=" + productIds + " productCacheSettings=" + productCacheSettings + " listener=" + listener);
        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform)
                .setProductCacheSettings(productCacheSettings)
                .setPurchaseListener(listener);
        PurchaseTask task = new PurchaseTask("queryProductIdDetails", purchaseAction) {
            @Override
            public void run() {
                purchaseAction.queryProductDetails(context, type, productIds);
            }
        };
        PurchaseTaskPool.getInstance().execute(task);
    }

    /**
     * Disposes, by name, any running task called "purchase" or "purchaseAsync". A task named
     * "purchaseAsyncSubmit" matches neither name and is left running.
     */
    private void destroy(Context context) {
        LogHelper.d("PurchaseInstrumentation", "destroy context=" + context);
        PurchaseTaskPool.getInstance().disposeTaskIfRun("purchase");
        PurchaseTaskPool.getInstance().disposeTaskIfRun("purchaseAsync");
    }
}
