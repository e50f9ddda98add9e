/*
 * Routes each purchase request to the handler registered for its platform. It builds an ordered
 * list of named steps and hands it to an ActionChain, which runs them from index 0 with that
 * platform's config. Every public entry point first asks the PURCHASE component's config helper
 * whether it accepts the request's platform; where an Activity is involved, that Activity must
 * also be valid. If a check fails, the request's listener receives a failure instead. The handler
 * and the config are read from PURCHASE_HANDLER_MAP and PlatformInfo.APIKEY_CONFIGS by the same
 * platform key. The private builders differ only in which steps they include, their order, and the
 * chain subclass.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.RiverComponentHandler;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.actions.ConsumeAction;
import com.lanrato.riversdk.core.purchase.actions.ConsumeListAction;
import com.lanrato.riversdk.core.purchase.actions.DeliverAction;
import com.lanrato.riversdk.core.purchase.actions.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.actions.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.InitAction;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.QueryProductAction;
import com.lanrato.riversdk.core.purchase.actions.QueryProductListAction;
import com.lanrato.riversdk.core.purchase.actions.QueryPurchases2Action;
import com.lanrato.riversdk.core.purchase.actions.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.actions.ShowInAppMsgsAction;
import com.lanrato.riversdk.core.purchase.actions.SubsAcknowledgeAction;
import com.lanrato.riversdk.core.purchase.actions.SubsAcknowledgeListAction;
import com.lanrato.riversdk.core.purchase.actions.SubsInitAction;
import com.lanrato.riversdk.core.purchase.actions.SubsPurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.SubsQueryAction;
import com.lanrato.riversdk.core.purchase.actions.async.DeliverAsyncAction;
import com.lanrato.riversdk.core.purchase.actions.async.DeliverPutExtAction;
import com.lanrato.riversdk.core.purchase.actions.async.GetOrderIdAsyncAction;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.actions.chains.AsyncPurchaseActionChain;
import com.lanrato.riversdk.core.purchase.actions.chains.AsyncSubmitPurchaseActionChain;
import com.lanrato.riversdk.core.purchase.actions.chains.CheckPurchaseActionChain;
import com.lanrato.riversdk.core.purchase.actions.chains.ConsumeSPActionChain;
import com.lanrato.riversdk.core.purchase.actions.chains.PurchaseActionChain;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-request fields. Each call builds a fresh action list and chain, so calls for
 * different platforms share only the inherited lookup tables and config helper.
 */
public class RiverPurchaseHandler extends RiverComponentHandler {
    private static final String LOG_TAG = "RiverPurchaseHandler";

    /**
     * Must be volatile for the double-checked locking below, so another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile RiverPurchaseHandler instance = null;

    /**
     * Private, so the only way to get an instance is getInstance().
     */
    private RiverPurchaseHandler() {
    }

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check, made
     * under the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static RiverPurchaseHandler getInstance() {
        if (instance == null) {
            synchronized (RiverPurchaseHandler.class) {
                if (instance == null) {
                    instance = new RiverPurchaseHandler();
                }
            }
        }
        return instance;
    }
    /**
     * 初始化-->查询历史订单-->消耗-->确认订阅
     * @param context
     * @param purchaseAction 购买行为的回调接口
     */
    public void checkPurchaseHistory(Context context, PurchaseAction purchaseAction) {
        // purchaseAction is dereferenced here with no null check, so callers must never pass null.
        // Only dispose and onActivityResult tolerate a null request.
        if (getConfigHelper(ComponentType.PURCHASE)
                .checked(purchaseAction.getPlatform())) {
            // Both lookups use the same platform key, so the config and the handler always belong
            // to the same platform.
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.APIKEY_CONFIGS.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

            // Only the application context is passed to the chain, so the chain never holds the
            // caller's own context. This also lets the call work when the caller passes a
            // non-Activity context.
            Context applicationContext = context.getApplicationContext();
            checkPurchaseHistoryWithActionChain(applicationContext, platformConfig, purchaseHandler,
                    purchaseAction);
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            // Failure is reported synchronously with code 0, and the message includes the
            // platform's enum name.
            purchaseAction.getPurchaseListener().onFailure(0,errorMsg);
        }
    }

     /**
     * 根据购买信息进行消耗
     * @param activity
     * @param purchaseDatas 需要消耗的购买数据
     * @param purchaseAction 购买行为的回调接口
     */
    public void consumeSpecificPurchases(Activity activity, List<StorePurchaseData> purchaseDatas, final PurchaseAction purchaseAction) {
        // Unlike the history check, this path also requires a valid Activity. Either check failing
        // gives the same code 0 failure.
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) && CommonUtils.isValidActivity(activity)) {

            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.APIKEY_CONFIGS.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

            // The caller's purchase list goes into the chain as given, rather than being fetched
            // from the store's history.
            consumeSpecificPurchasesWithActionChain(activity, platformConfig,
                    purchaseDatas, purchaseHandler, purchaseAction);
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0,errorMsg);
        }
    }

    /**
     * 释放
     * @param context
     * @param purchaseAction 购买行为的回调接口
     */
    public void dispose(Context context, PurchaseAction purchaseAction) {
        // A null request returns silently, since there is no listener to notify.
        if (purchaseAction == null) {
            return;
        }

        // When the platform isn't accepted, nothing happens and no failure is reported, unlike the
        // other entry points.
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ((PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform()))
                    .dispose(context);
        }
    }

    /**
     * 结果返回回调
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     * @param purchaseAction 购买行为的回调接口
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                 PurchaseAction purchaseAction) {
        if (purchaseAction == null) {
            return;
        }

        // The result is forwarded unchanged to the platform's handler. It is dropped with no
        // callback when the platform isn't accepted.
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            ((PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform()))
                    .onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 查询商品详情
     * @param context
     * @param type 查询类型（订阅或者非订阅）
     * @param skuList 商品id
     * @param purchaseAction 购买行为的回调接口
     */
    public void queryProductDetails(Context context, int type, List<String> skuList, PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE)
                .checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.APIKEY_CONFIGS.get(purchaseAction.getPlatform());

            List<PurchaseNameAction> actionList = new ArrayList<>();
            // InitAction comes before the query step, so the query runs only after the chain has
            // passed through initialization.
            InitAction initAction = new InitAction("InitAction");
            actionList.add(initAction);
            // 查询商品详情
            PurchaseNameAction action = new QueryProductListAction("QueryProductListAction", type, skuList);
            actionList.add(action);

            // A plain ActionChain is used here, and the request's pre and after actions are never
            // attached to it.
            ActionChain chain = new ActionChain(context, actionList, 0, purchaseHandler, purchaseAction);
            chain.proceed(platformConfig);
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";

            int errorCode;

            // Only type 1 maps to 20010. Any other value, including 2, gives 20011; for example,
            // type 3 yields 20011.
            if (type == 1) {
                // inapp
                errorCode = 20010;
            } else {
                // subs
                errorCode = 20011;
            }

            purchaseAction.getPurchaseListener().onFailure(errorCode,errorMsg);
        }
    }
    /**
     * 展示应用内消息
     * @param context
     * @param purchaseAction 购买行为的回调接口
     */
    public void showInAppMessages(Context context, PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.APIKEY_CONFIGS.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

            List<PurchaseNameAction> actionList = new ArrayList<>();

            //初始化
            InitAction initAction = new InitAction("InitAction");
            actionList.add(initAction);
            //展示应用内消息
            ShowInAppMsgsAction proposeAndAppAction = new ShowInAppMsgsAction("ShowInAppMsgsAction");
            actionList.add(proposeAndAppAction);

            // This is also a plain ActionChain with no caller pre or after actions, so the
            // request's extra steps don't run here.
            ActionChain chain = new ActionChain(context, actionList, 0, purchaseHandler, purchaseAction);
            chain.proceed(platformConfig);
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0,errorMsg);
        }
    }

    /**
     * 开始内购
     * @param activity
     * @param purchaseAction 购买行为的回调接口
     */
    public void startPurchase(Activity activity, PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())
                && CommonUtils.isValidActivity(activity)) {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.APIKEY_CONFIGS.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

            // Type 1 selects the consumable chain and type 2 the subscription chain. Any other
            // value builds no chain and triggers no callback, so the listener never hears back.
            if (purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                purchaseWithActionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            } else if (purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                purchaseSubsWithActionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }

        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0,errorMsg);
        }
    }

    /**
     * 异步方式开始内购
     * @param activity
     * @param purchaseAction 购买行为的回调接口
     */
    public void startPurchaseAsync(Activity activity,PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE)
                .checked(purchaseAction.getPlatform())
                && CommonUtils.isValidActivity(activity)) {
            PlatformInfo.PlatformConfig platformConfig
                    = PlatformInfo.APIKEY_CONFIGS.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler
                    = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

            // Only consumables (type 1) take the async chain. Subscriptions reuse the same
            // synchronous subscription chain that startPurchase uses.
            if (purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                purchaseWithAsyncActionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            } else if (purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                purchaseSubsWithActionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0,errorMsg);
        }
    }
    /**
     * 异步提交方式开始内购
     * @param activity
     * @param purchaseAction 购买行为的回调接口
     */
    public void startPurchaseAsyncSubmit(Activity activity,PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE)
                .checked(purchaseAction.getPlatform())
                && CommonUtils.isValidActivity(activity)) {
            PlatformInfo.PlatformConfig platformConfig
                    = PlatformInfo.APIKEY_CONFIGS.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler
                    = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

            // As in startPurchaseAsync, only type 1 gets the async-submit chain, and type 2 falls
            // back to the shared subscription chain.
            if (purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                purchaseWithAsyncSubmitActionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            } else if (purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                purchaseSubsWithActionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        } else {
            String errorMsg = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0,errorMsg);
        }
    }
    /**
     * Builds the consumable flow in this order: init, history query, product query, server order
     * id, store purchase, consume, deliver. The order id is requested only after product details
     * are queried, and consumption comes before delivery.
     */
    @RiverLogger
    private void purchaseWithActionChain(Activity activity, PlatformInfo.PlatformConfig platformConfig,
                                         PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        // Each object is logged through its string form, so whatever its toString exposes ends up
        // in the debug log.
        LogHelper.d(LOG_TAG, "purchaseWithActionChain"
                + " activity=" + activity
                + " config=" + platformConfig
                + " purchaseHandler=" + purchaseHandler
                + " purchaseAction=" + purchaseAction);
        List<PurchaseNameAction> actionList = new ArrayList<>();

        //init 初始化
        InitAction initAction = new InitAction("InitAction");
        actionList.add(initAction);

        //交易历史查询
        QueryPurchasesAction queryPurchaseAction = new QueryPurchasesAction("QueryPurchasesAction");
        actionList.add(queryPurchaseAction);

        //查询商品详情
        QueryProductAction queryProductAction = new QueryProductAction("QueryAction");
        actionList.add(queryProductAction);

        //获取server端orderid
        GetOrderIdAction getOrderIdAction = new GetOrderIdAction("GetOrderIdAction");
        actionList.add(getOrderIdAction);

        //商品交易
        InAppPurchaseAction inAppPurchaseAction = new InAppPurchaseAction("InAppPurchaseAction");
        actionList.add(inAppPurchaseAction);

        //商品消耗
        ConsumeAction consumeAction = new ConsumeAction("ConsumeAction");
        actionList.add(consumeAction);

        //发货
        DeliverAction deliverAction = new DeliverAction("DeliverAction");
        actionList.add(deliverAction);

        // Starting index 0 means the chain begins at InitAction.
        ActionChain purchaseChain = new PurchaseActionChain(activity, actionList, 0, purchaseHandler,
                purchaseAction);
        // Pre and after actions must be attached before proceed(), because proceed() starts
        // running the chain.
        purchaseChain.addPreAction(purchaseAction.getPreActions());
        purchaseChain.addAfterAction(purchaseAction.getAfterActions());
        purchaseChain.proceed(platformConfig);
    }

    @RiverLogger
    private void purchaseWithAsyncActionChain(Activity activity, PlatformInfo.PlatformConfig platformConfig,
                                              PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        LogHelper.d(LOG_TAG, "purchaseWithActionChainAsync"
                + " activity=" + activity
                + " config=" + platformConfig
                + " purchaseHandler=" + purchaseHandler
                + " purchaseAction=" + purchaseAction);

        // This variant fetches the order id first, before init and before any product query.
        // Delivery is done by DeliverAsyncAction rather than DeliverAction.
        List<PurchaseNameAction> actionList = new ArrayList<>();
        //从server获取订单号
        GetOrderIdAsyncAction getOrderIdAsyncAction = new GetOrderIdAsyncAction("GetOrderIdAsyncAction");
        actionList.add(getOrderIdAsyncAction);

        //init 初始化
        InitAction initAction = new InitAction("InitAction");
        actionList.add(initAction);

        //交易历史查询
        QueryPurchasesAction queryPurchasesAction = new QueryPurchasesAction("QueryPurchasesAction");
        actionList.add(queryPurchasesAction);

        //查询商品详情
        QueryProductAction queryProductAction = new QueryProductAction("QueryAction");
        actionList.add(queryProductAction);

        //商品交易
        InAppPurchaseAction inAppPurchaseAction = new InAppPurchaseAction("InAppPurchaseAction");
        actionList.add(inAppPurchaseAction);

        //商品消耗
        ConsumeAction consumeAction = new ConsumeAction("ConsumeAction");
        actionList.add(consumeAction);

        //server发货
        DeliverAsyncAction deliverAsyncAction = new DeliverAsyncAction("DeliverAsyncAction");
        actionList.add(deliverAsyncAction);

        ActionChain purchaseChain = new AsyncPurchaseActionChain(activity, actionList, 0, purchaseHandler,
                purchaseAction);
        purchaseChain.addPreAction(purchaseAction.getPreActions());
        purchaseChain.addAfterAction(purchaseAction.getAfterActions());
        purchaseChain.proceed(platformConfig);
    }

    @RiverLogger
    private void purchaseWithAsyncSubmitActionChain(Activity activity, PlatformInfo.PlatformConfig platformConfig,
                                                    PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        LogHelper.d(LOG_TAG, "purchaseWithActionChainAsyncSubmit"
                + " activity=" + activity
                + " config=" + platformConfig
                + " purchaseHandler=" + purchaseHandler
                + " purchaseAction=" + purchaseAction);

        // Same opening as the async chain, but the main list has no consume step and ends with
        // DeliverPutExtAction.
        List<PurchaseNameAction> actionList = new ArrayList<>();
        //从server获取订单号
        GetOrderIdAsyncAction getOrderIdAsyncAction = new GetOrderIdAsyncAction("GetOrderIdAsyncAction");
        actionList.add(getOrderIdAsyncAction);

        //init 初始化
        InitAction initAction = new InitAction("InitAction");
        actionList.add(initAction);

        //交易历史查询
        QueryPurchasesAction queryPurchasesAction = new QueryPurchasesAction("QueryPurchasesAction");
        actionList.add(queryPurchasesAction);

        //查询商品详情
        QueryProductAction queryProductAction = new QueryProductAction("QueryAction");
        actionList.add(queryProductAction);

        //商品交易
        InAppPurchaseAction inAppPurchaseAction = new InAppPurchaseAction("InAppPurchaseAction");
        actionList.add(inAppPurchaseAction);

        //发货
        DeliverPutExtAction deliverPutExtAction = new DeliverPutExtAction("DeliverPutExtAction");
        actionList.add(deliverPutExtAction);

        ActionChain purchaseWithAsyncSubmitChain = new AsyncSubmitPurchaseActionChain(activity, actionList, 0, purchaseHandler,
                purchaseAction);
        purchaseWithAsyncSubmitChain.addPreAction(purchaseAction.getPreActions());
        purchaseWithAsyncSubmitChain.addAfterAction(purchaseAction.getAfterActions());

        // The consume step is attached after the caller's after actions, so it comes last in the
        // after-action list rather than sitting between purchase and delivery.
        purchaseWithAsyncSubmitChain.addAfterAction(new ConsumeAction("ConsumeAction"));
        purchaseWithAsyncSubmitChain.proceed(platformConfig);
    }

    /**
     * Subscription flow in this order: init, history query, subscription init, subscription query,
     * server order id, subscribe, acknowledge, deliver. Acknowledgement takes the place that
     * consumption holds in the consumable chain.
     */
    private void purchaseSubsWithActionChain(Activity activity, PlatformInfo.PlatformConfig platformConfig,
                                             PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        List<PurchaseNameAction> actionList = new ArrayList<>();

        //init 初始化
        InitAction initAction = new InitAction("InitAction");
        actionList.add(initAction);

        //交易历史查询
        QueryPurchasesAction queryPurchaseAction = new QueryPurchasesAction("QueryPurchasesAction");
        actionList.add(queryPurchaseAction);

        //订阅初始化
        SubsInitAction subsInitAction = new SubsInitAction("SubsInitAction");
        actionList.add(subsInitAction);

        //查询订阅商品
        SubsQueryAction subsQueryAction = new SubsQueryAction("SubsQueryAction");
        actionList.add(subsQueryAction);

        //获取server端orderid
        GetOrderIdAction getOrderIdAction = new GetOrderIdAction("GetOrderIdAction");
        actionList.add(getOrderIdAction);

        //商品订阅
        SubsPurchaseAction purchaseAction1 = new SubsPurchaseAction("SubsPurchaseAction");
        actionList.add(purchaseAction1);

        //商品确认
        SubsAcknowledgeAction subsAcknowledgeAction = new SubsAcknowledgeAction("AcknowledgeAction");
        actionList.add(subsAcknowledgeAction);

        //发货
        DeliverAction deliverAction = new DeliverAction("DeliverAction");
        actionList.add(deliverAction);

        ActionChain purchaseChain = new PurchaseActionChain(activity, actionList, 0, purchaseHandler,
                purchaseAction);
        purchaseChain.addPreAction(purchaseAction.getPreActions());
        purchaseChain.addAfterAction(purchaseAction.getAfterActions());
        purchaseChain.proceed(platformConfig);
    }
    /**
     * Clears leftover store purchases in this order: init, history query, bulk consume, bulk
     * subscription acknowledge. No server order or delivery step is included, and the request's
     * pre and after actions are not attached.
     */
    private void checkPurchaseHistoryWithActionChain(Context applicationContext, PlatformInfo.PlatformConfig platformConfig, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        List<PurchaseNameAction> actionList = new ArrayList<>();

        //init 初始化
        InitAction initAction = new InitAction("InitAction");
        actionList.add(initAction);

        //交易历史查询
        QueryPurchasesAction queryPurchaseAction = new QueryPurchasesAction("QueryPurchasesAction");
        actionList.add(queryPurchaseAction);

        //消耗的接口
        ConsumeListAction consumeAction = new ConsumeListAction("ConsumeListAction");
        actionList.add(consumeAction);

        //确认的接口
        SubsAcknowledgeListAction subsAcknowledgeAction = new SubsAcknowledgeListAction("SubsAckListAction");
        actionList.add(subsAcknowledgeAction);

        // Runs on the application context passed in from checkPurchaseHistory, so no Activity is
        // needed for this chain.
        ActionChain purchaseChain = new CheckPurchaseActionChain(applicationContext, actionList, 0, purchaseHandler,
                purchaseAction);
        purchaseChain.proceed(platformConfig);
    }
    /**
     * Consumes caller-supplied purchases in this order: init, a query step seeded with
     * purchaseList, consume, deliver. It is wrapped in ConsumeSPActionChain together with the
     * request's pre and after actions.
     */
    private void consumeSpecificPurchasesWithActionChain(Activity activity, PlatformInfo.PlatformConfig platformConfig,
                                                         List<StorePurchaseData> purchaseList, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        List<PurchaseNameAction> actionList = new ArrayList<>();
        //init 初始化
        InitAction initAction = new InitAction("InitAction");
        actionList.add(initAction);

        //交易历史查询
        QueryPurchases2Action queryPurchases2Action = new QueryPurchases2Action("QueryPurchases2Action", purchaseList);
        actionList.add(queryPurchases2Action);

        //商品消耗
        ConsumeAction consumeAction = new ConsumeAction("ConsumeAction");
        actionList.add(consumeAction);

        //发货
        DeliverAction deliverAction = new DeliverAction("DeliverAction");
        actionList.add(deliverAction);

        ActionChain consumeSPActionChain = new ConsumeSPActionChain(activity, actionList, 0, purchaseHandler,
                purchaseAction);
        consumeSPActionChain.addPreAction(purchaseAction.getPreActions());
        consumeSPActionChain.addAfterAction(purchaseAction.getAfterActions());
        consumeSPActionChain.proceed(platformConfig);
    }
}
