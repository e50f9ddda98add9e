/*
 * Shared purchase logic for the store-specific subclasses, which only have to implement purchase
 * and may set requestUtils. Before most store operations it configures the active store in
 * PlatformInfo from SDK config, then hands the work to the PurchaseInstrumentation singleton with
 * listeners that turn the outcome into SDK callbacks, tracking events or resupply tasks. The
 * instance passes itself into the instrumentation, so server-side order steps come back here
 * through buildOrderInfo and the inner callback adapters. purchaseDao holds local state: the
 * pre-register reward flag and the last saved purchase parameters. The purchase UI runs in
 * GooglePlayV3Activity, and its results reach the instrumentation through onActivityResult and
 * onBackPressed.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.JsonUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.IServerPurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.ResupplyAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.callback.ActionListener;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.limited.CustomLimitedStrategy;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.ooap.OOAPManager;
import com.lanrato.riversdk.core.purchase.ooap.filter.OOAPHistoryFilterChainImpl;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Abstract base: subclasses supply purchase, and the class acts as its own server-action,
 * contact-service and business interface when handed to PurchaseInstrumentation.
 */
public abstract class BasePurchaseBusinessImpl implements IServerPurchaseAction,
        ResupplyAction.IContactServiceAction, IPurchaseBusinessInterface {

    private static final String TAG = "BasePurchaseBusinessImp";
    /**
     * 支持打开三方支付的平台
     */
    public static final Set<Platform> SUPPORT_OPEN_THIRD_PAY_PLATFORMS;
    /**
     * Publish stores for which checkPurchaseHistory queries unfinished purchases. HUAWEI and DMM
     * are not listed, so history checks return immediately for them.
     */
    private static final Set<Platform> CHECK_HISTORY_PLATFORMS;
    /**
     * Created once in the constructor and shared by every method. It persists the pre-register
     * reward flag and the bundle written by savePurchaseInfo.
     */
    protected final PurchaseDao purchaseDao;
    /**
     * Optional order builder set by subclasses. While it is null, buildOrderInfo falls back to the
     * static PurchaseUtils version.
     */
    protected BasePurchaseRequestUtils requestUtils;

    static {
        SUPPORT_OPEN_THIRD_PAY_PLATFORMS = new HashSet<Platform>();
        SUPPORT_OPEN_THIRD_PAY_PLATFORMS.add(Platform.GOOGLEPLAY);
        SUPPORT_OPEN_THIRD_PAY_PLATFORMS.add(Platform.ONESTORE);
        SUPPORT_OPEN_THIRD_PAY_PLATFORMS.add(Platform.HUAWEI);
        SUPPORT_OPEN_THIRD_PAY_PLATFORMS.add(Platform.DMM);
    }

    static {
        // A store must be in this set for checkPurchaseHistory to run at all.
        CHECK_HISTORY_PLATFORMS = new HashSet<Platform>();
        CHECK_HISTORY_PLATFORMS.add(Platform.ONESTORE);
        CHECK_HISTORY_PLATFORMS.add(Platform.GOOGLEPLAY);
        CHECK_HISTORY_PLATFORMS.add(Platform.SAMSUNG);
        CHECK_HISTORY_PLATFORMS.add(Platform.AMAZON);
    }

    /**
     * Protected so that only subclasses create instances, each with its own PurchaseDao.
     */
    protected BasePurchaseBusinessImpl() {
        this.purchaseDao = new PurchaseDao();
    }

    /**
     * Store-specific purchase entry point. Each subclass decides whether to open the UI via
     * openPurchase or call invokePurchaseApi directly.
     */
    public abstract void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    /**
     * Also reached from GetOrderIdCallback.onSuccess, where a server order id plus the request and
     * product details become the OrderInfo sent back to the instrumentation.
     */
    @Override
    public OrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        if (requestUtils != null) {
            return requestUtils.buildOrderInfo(orderId, purchaseInfo, productDetails);
        }
        return PurchaseUtils.buildOrderInfo(orderId, purchaseInfo, productDetails);
    }

    /**
     * Reverse of buildOrderInfo: rebuilds request parameters from a stored order through
     * PurchaseUtils.
     */
    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        return PurchaseUtils.buildPurchaseInfo(orderInfo);
    }

    /**
     * Must be forwarded from the host activity so the store flow started by the instrumentation
     * can finish. Without it, results of store screens are never processed.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PurchaseInstrumentation.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Cancels whatever purchase flow the instrumentation has in progress.
     */
    public void onBackPressed() {
        PurchaseInstrumentation.getInstance().cancel();
    }

    /**
     * Empty hook that subclasses can override for cleanup.
     */
    public void onDestroy(Activity activity) {

    }

    @Deprecated
    @RiverLogger
    public void getGooglePreRegisterRewardIfNeed(final Activity activity, String serverCode, final String roleId,
                                                 final String roleName, final IServerPurchaseAction serverPurchaseAction) {
        // Claims the Google Play pre-register reward once per install. It checks availability,
        // origin and the local claimed flag, then runs a fixed Google Play purchase for the
        // pre-register product.
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" + activity
                + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName
                + " serverPurchaseAction=" + serverPurchaseAction);
        final Context context = activity.getApplicationContext();
        // Stops unless the publish store is Google Play and a pre-register product id is
        // configured (see isPreRegisterAvailable).
        if (!isPreRegisterAvailable(context)) {
            LogHelper.d(TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }
        // If the pre-register origin has not been determined yet, the claim is still attempted.
        // Only a known "not from pre-register" result stops it.
        if (!UserInformation.getInstance().isFromPreRegisterNotSet()) {
            if (!UserInformation.getInstance().isFromPreRegister()) {
                LogHelper.d(TAG, "用户不是来自于预注册！");
                return;
            }
        }

        // 领取预注册
        final String productId = getPreRegisterProductId(activity.getApplicationContext());
        LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + productId);
        // The flag is written by onPreRegisterRewarded, so after one success, or after status
        // 20051, this method always returns here.
        if (purchaseDao.isGetPreRegisterReward(activity)) {
            LogHelper.i(TAG, "you had got the pre-register reward. id=" + productId);
            return;
        }
        // 调用 GP 支付组件需要传入的参数集合类
        final PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, "1", serverCode,
                productId, "", "", "1");
        // The platform is forced to Google Play whatever the publish store is, matching the
        // availability check above.
        purchaseInfo.setPlatform(Platform.GOOGLEPLAY);
        PurchaseUtils.setUserInfo(purchaseInfo);
        // Configures the Google Play store directly instead of through configurePlatformStore,
        // because the platform here is always GOOGLEPLAY.
        PlatformInfo.setGooglePlayStore(SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY"));
        // Passes the cached pre-register purchase that handlePreRegister saves when the store
        // reports the pre-register product.
        PurchaseInstrumentation.getInstance().getPreRegisterReward(activity,
                Platform.GOOGLEPLAY,
                purchaseInfo,
                UserInformation.getInstance().getPrePurchaseData(),
                serverPurchaseAction,
                this,
                new PurchaseListener<Bundle>() {

                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> input) {
                        // Errors are routed through onFailure, so they share its 20051 handling
                        // and failure tracking.
                        onFailure(statusCode, errorMsg);

                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "getPreRegisterReward onCancel");
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        String msg = "[ code = " + statusCode + " ] " + errorMsg;
                        LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + msg);
                        // Status 20051 is handled like success: the reward is marked claimed and
                        // the cached purchase is dropped, so it is never retried. Every other code
                        // is only tracked as a failed purchase and can be retried on a later call.
                        if (statusCode == 20051) {
                            onPreRegisterRewarded(context);
                        } else {
                            RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo,
                                    Platform.GOOGLEPLAY,
                                    statusCode,
                                    errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Bundle result) {
                        LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                        onPreRegisterRewarded(context);
                    }
                });
    }

    /**
     * Saves the request parameters under fixed PREF_ keys in one bundle. Each call replaces what
     * the previous call saved, and the purchase type is stored as an int while the rest are
     * strings.
     */
    public void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), bundle);
    }

    /**
     * Queries the publish store for unfinished purchases. It splits them between OOAP handling and
     * ordinary resupply, then records consume or acknowledge results for the entries it found.
     */
    public void checkPurchaseHistory(Context context, final RoleData roleData) {
        Platform platform = SDKInformation.getInstance().getPublishStore();
        // Stores outside CHECK_HISTORY_PLATFORMS get no query, and no listener is ever called for
        // them.
        if (!CHECK_HISTORY_PLATFORMS.contains(platform)) {
            return;
        }
        // Must run before the instrumentation call so the store client is set up with the right
        // keys.
        configurePlatformStore(platform);
        final PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(platform);
        // With null roleData, the role, user and account fields stay unset, and the resupply tasks
        // below are added with their flag false.
        if (null != roleData) {
            purchaseInfo.setRoleId(roleData.getRoleId());
            purchaseInfo.setRoleLevel(roleData.getRoleLevel());
            purchaseInfo.setRoleName(roleData.getRoleName());
            purchaseInfo.setServerId(roleData.getServerId());
            purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
            purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }
        // Holds lastPurchaseDatas across callbacks: queryPurchaseEnd fills it, and consumeEnd and
        // acknowledgeEnd read it, so they rely on a successful non-empty query having run first.
        final ActionListener actionListener = new ActionListener() {
            private static final String TAG = "CheckPurchaseHistory";
            // 存储最后一次获取的本地订单
            private List<StorePurchaseData> lastPurchaseDatas;

            // Only a code of 1 with a non-empty success list updates anything. Entries from the
            // last query that appear in that list, matched by equals, get consume status 1 and are
            // saved in one batch.
            @Override
            public void consumeEnd(int purchaseCode, String msg,
                                   List<StorePurchaseData> successPurchaseDatas,
                                   Map<StorePurchaseData, PurchaseResult> failPurchaseDatas) {
                LogHelper.d(TAG, "consumeEnd code=" + purchaseCode + " msg=" + msg + " consumedList="
                        + StringVerifyUtil.objectToString(successPurchaseDatas));
                if (purchaseCode == 1 && successPurchaseDatas != null && !successPurchaseDatas.isEmpty()) {
                    List<StorePurchaseData> purchaseDatas = new ArrayList<>();
                    // Iterating the stored query list, not the success list, means the objects
                    // updated and saved are the same instances that were handed to ResupplyPlugin.
                    for (StorePurchaseData purchase : lastPurchaseDatas) {
                        if (successPurchaseDatas.contains(purchase)) {
                            // 更新补单数据的消耗状态
                            purchase.setConsumeStatus(1);
                            purchaseDatas.add(purchase);
                        }
                    }
                    ResupplyPlugin.getInstance().updateConsumeStatusBatch(purchaseDatas);
                }
            }

            // Same matching as consumeEnd: acknowledged purchases are also recorded with consume
            // status 1.
            @Override
            public void acknowledgeEnd(int purchaseCode, String msg,
                                       List<StorePurchaseData> successPurchaseDatas,
                                       Map<StorePurchaseData, PurchaseResult> failPurchaseDatas) {
                LogHelper.d(TAG, "acknowledgeListEnd timestamp:" + CommonUtils.getSystemTimeMillis());
                if (purchaseCode == 1 && successPurchaseDatas != null && !successPurchaseDatas.isEmpty()) {
                    List<StorePurchaseData> purchaseDatas = new ArrayList<>();
                    for (StorePurchaseData purchase : lastPurchaseDatas) {
                        if (successPurchaseDatas.contains(purchase)) {
                            // 更新补单数据的消耗状态
                            purchase.setConsumeStatus(1);
                            purchaseDatas.add(purchase);
                        }
                    }
                    ResupplyPlugin.getInstance().updateConsumeStatusBatch(purchaseDatas);
                }
            }

            // On code 1 with results, the filter chain picks the OOAP purchases and every other
            // purchase becomes an ordinary resupply task. An empty result and a failed query each
            // have their own notification to the chain.
            @Override
            public void queryPurchaseEnd(int purchaseCode, String msg, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(TAG, "queryPurchaseEnd code=" + purchaseCode + " msg=" + msg + " storePurchaseDatas="
                        + StringVerifyUtil.objectToString(storePurchaseDatas));
                // 把查询到的订单分为 OOAP 订单和补单订单
                OOAPHistoryFilterChainImpl ooapHistoryFilterChain = OOAPManager.INSTANCE.getFilterChain();
                if (1 == purchaseCode) {
                    if (storePurchaseDatas != null && !storePurchaseDatas.isEmpty()) {
                        // The chain is told about the whole list before it filters it.
                        ooapHistoryFilterChain.onFoundPurchases(storePurchaseDatas, purchaseInfo);


                        List<StorePurchaseData> ooapPurchaseDatas = ooapHistoryFilterChain.filter(
                                storePurchaseDatas);
                        List<StorePurchaseData> resupplyPurchaseDatas = new ArrayList<>();
                        // Worked example: the query returns A, B and C and the filter returns B.
                        // Resupply then gets A and C, and OOAP gets B, so each purchase goes to
                        // exactly one batch.
                        for (StorePurchaseData purchase : storePurchaseDatas) {
                            if (!ooapPurchaseDatas.contains(purchase)) {
                                resupplyPurchaseDatas.add(purchase);
                            }
                        }
                        ResupplyPlugin.getInstance().addTaskBatch(resupplyPurchaseDatas,
                                roleData != null);
                        // The OOAP batch is added with OOAPManager as an extra argument, unlike
                        // the resupply batch above.
                        ResupplyPlugin.getInstance().addTaskBatch(ooapPurchaseDatas,
                                roleData != null, OOAPManager.INSTANCE);
                        // Updated only after a successful non-empty query. An empty or failed
                        // query keeps the previous list.
                        lastPurchaseDatas = storePurchaseDatas;
                    } else {
                        // Empty success still reaches the chain, so it can react to "nothing
                        // found" as distinct from a query error.
                        ooapHistoryFilterChain.notFoundPurchases();
                    }
                } else {
                    ooapHistoryFilterChain.onQueryError(purchaseCode, msg);
                }
            }
        };
        // Only logs the overall outcome. The purchase data itself is handled by actionListener
        // above.
        PurchaseListener<List<StorePurchaseData>> listener = new PurchaseListener<List<StorePurchaseData>>() {

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> input) {
                onFailure(statusCode, errorMsg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "checkPurchaseHistory onCancel");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                String msg = "[ code = " + statusCode + " ] " + errorMsg;
                LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + msg);
            }

            @Override
            public void onSuccess(List<StorePurchaseData> res) {
                LogHelper.d(TAG, "checkPurchaseHistory onSuccess res = " + StringVerifyUtil.objectToString(res));
            }
        };
        PurchaseInstrumentation.getInstance().checkPurchaseHistory(context,
                purchaseInfo,
                platform,
                actionListener,
                listener);
    }

    /**
     * Reads the loading-indicator flag from manifest meta-data, defaulting to true when absent,
     * and passes it to the four-argument overload as PURCHASE_LOADING_VISIBLE.
     */
    public void openPurchase(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        boolean loadingVisible = SDKInformation.getInstance().getMetaDataBundle().getBoolData(
                "RiverSDK.PurchaseLoadingVisible", true);
        Bundle ext = new Bundle();
        ext.putBoolean("PURCHASE_LOADING_VISIBLE", loadingVisible);
        openPurchase(activity, viewClassPath, purchaseInfo, ext);
    }

    @RiverLogger
    public void getStoreSkuDetails(Context context, int productType, List<String> skuList, final ResultCallback<Map<String, String>> callback) {
        // Fetches store product details for the given ids and returns them as a map. Success
        // always reports code 1 and every failure reports code 0.
        LogHelper.d("BasePurchaseBusinessImpl", "getStoreSkuDetails context=" + context + " type=" + productType + " skuList=" + skuList + " callback=" + callback);
        // A null or empty list fails at once with code 0, and the store is never queried.
        if (skuList == null || skuList.isEmpty()) {
            LogHelper.i(TAG, "getStoreSkuDetails the skuList is empty");
            callback.onFailure(0, "the skuList is empty!");
            return;
        }
        LogHelper.d(TAG, "before."+"skuList size:" + skuList.size());
        // 如果发现重复，就去重
        Set<String> skuSet = new HashSet<>(skuList);
        skuList = new ArrayList<>(skuSet);
        LogHelper.d(TAG, "after."+"skuList size:" + skuList.size());
        Platform platform = SDKInformation.getInstance().getPublishStore();
        configurePlatformStore(platform);
        PurchaseListener<JSONObject> listener = new PurchaseListener<JSONObject>() {
            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> input) {
                onFailure(statusCode, errorMsg);
            }

            @Override
            public void onCancel() {
                // Cancel becomes onFailure(-1, "cancel"), and onFailure then reports code 0 to the
                // caller, so the caller sees code 0 with message "cancel".
                onFailure(-1, "cancel");
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The store's JSON result is flattened into a map by JsonUtil before it is handed
                // back.
                callback.onSuccess(1, JsonUtil.jsonObject2Map(result));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFailure(0, errorMsg);
            }
        };

        // Product cache settings come from PurchaseUtils, so repeated queries may be answered from
        // cache.
        PurchaseInstrumentation.getInstance().queryProductIdDetails(context,
                platform,
                productType,
                skuList,
                PurchaseUtils.getProductCacheSettings(context),
                listener);

    }


    /**
     * 打开支付界面
     *
     * @param activity
     * @param purchaseInfo
     */
    @RiverLogger
    public void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // Goes through the three-argument overload, so the manifest loading-visibility flag is
        // applied.
        openPurchase(activity, getPurchaseViewClassPath(), purchaseInfo);
    }

    @Deprecated
    @RiverLogger
    private void handlePreRegister(Context context, List<StorePurchaseData> res) {
        // Checks a store purchase list for the pre-register product. If found, it caches that
        // purchase and marks the user as coming from pre-register, then removes it from the list.
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + res);
        // 查询本地数据库里面是否有
        String preProductId = getPreRegisterProductId(context);
        // Without a configured pre-register product id, nothing is changed, not even the
        // pre-register flag.
        if (StringVerifyUtil.isEmpty(preProductId)) {
            LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
            return;
        }
        // A successful query with no purchases sets the origin to "not from pre-register".
        // getGooglePreRegisterRewardIfNeed then stops instead of trying the claim.
        if (null == res || res.isEmpty()) {
            LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
            // 查询成功，但是没有在google上查询到预注册id
            UserInformation.getInstance().setFromPreRegister(false);
        } else {
            // 查询 google上面是否有当前订单
            StorePurchaseData foundPurchaseData = null;
            // With several matching entries, each one is saved in turn, so the last match is the
            // one left in the cache.
            for (StorePurchaseData order : res) {
                if (preProductId.equals(order.getProductId())) {
                    UserInformation.getInstance().savePrePurchaseData(order);
                    // 用户来自于预注册，有google的C侧订单信息缓存到本地
                    UserInformation.getInstance().setFromPreRegister(true);
                    foundPurchaseData = order;
                }
            }
            if (null != foundPurchaseData) {
                // Removes only that last match from the caller's list, in place, so later
                // processing of the list does not see it.
                res.remove(foundPurchaseData);
            }
        }
    }

    /**
     * Overload for callers without request data: the error is reported with a null PurchaseInfo.
     */
    protected void setWebviewCallback(final int code, final String msg, BaseCallback realCallback) {
        setWebviewCallback(null, code, msg, realCallback);
    }

    protected void setWebviewCallback(final PurchaseInfo purchaseInfo,
                                      final int code, final String msg, BaseCallback realCallback) {
        // Registered under the WEBVIEW callback type, so closing the web view reports the given
        // code and message through errorCallback.
        ShowViewCallback viewCallback = new ShowViewCallback() {
            @Override
            public void onViewDismiss() {
                errorCallback(purchaseInfo, code, msg, null);
            }

            @Override
            public void onViewShow() {
            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, viewCallback);
    }

    protected void errorCallback(PurchaseInfo purchaseInfo, int statusCode, String errorMsg, BaseCallback realcallback) {
        // Removing the PURCHASE callback before reporting means the pending purchase callback is
        // taken out and reported through once. A later call works on whatever the store returns
        // then.
        BaseCallback temp = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        BasePurchasePresenter.errorCallback(purchaseInfo, statusCode, errorMsg, null, temp);
    }

    /**
     * Null input returns false. SAMSUNG, HUAWEI, AMAZON and DMM return true, and every other
     * platform returns false.
     */
    protected boolean forbidThirdRecharge(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            return false;
        }
        Platform platform = purchaseInfo.getPlatform();
        switch (platform) {
            case SAMSUNG:
            case HUAWEI:
            case AMAZON:
            case DMM:
                return true;
            default:
                return false;
        }
    }

    // 仅 Google Play 发布且配置了预注册商品时可领取预注册奖励
    @Deprecated
    private boolean isPreRegisterAvailable(Context context) {
        // Uses the publish store, not a per-request platform.
        Platform platform = SDKInformation.getInstance().getPublishStore();
        if (Platform.GOOGLEPLAY != platform) {
            return false;
        }
        return StringVerifyUtil.isNotEmpty(getPreRegisterProductId(context));
    }

    @Deprecated
    private String getPreRegisterProductId(Context context) {
        return PurchaseUtils.getPreRegisterProductId(context);
    }

    @Deprecated
    private void onPreRegisterRewarded(Context context) {
        // 移除预注册数据
        purchaseDao.setGetPreRegisterReward(context);
        UserInformation.getInstance().removePrePurchaseData();
    }

    /**
     * Sets up the PlatformInfo store for the given platform from SDK config. The default branch
     * covers GOOGLEPLAY and any platform not listed, whatever its position in the switch.
     */
    private void configurePlatformStore(Platform platform) {
        switch (platform) {
            default:
                PlatformInfo.setGooglePlayStore(SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY"));
                break;
            case SAMSUNG:
                // Samsung is set up only with the sandbox flag from manifest meta-data, which
                // defaults to false.
                PlatformInfo.setSamsungStore(SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.Sandbox.Purchase", false));
                break;
            case HUAWEI:
                // Huawei is given the same GOOGLE_API_KEY value that Google Play uses.
                PlatformInfo.setHuaweiStore(SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY"));
                break;
            case ONESTORE:
                String base64 = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_API_KEY");
                String key = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_APPID");
                // ONESTORE_APPID is passed as the first argument and ONESTORE_API_KEY as the
                // second.
                PlatformInfo.setOneStore(key, base64);
                break;
            case AMAZON:
                PlatformInfo.setAmazonStore();
                break;
            case DMM:
                PlatformInfo.setDMM();
                break;
        }
    }

    @RiverLogger
    public void showInAppMessages(Activity activity) {
        // Asks Google Play for pending in-app messages. Other publish stores return without any
        // callback.
        LogHelper.d("BasePurchaseBusinessImpl", "showInAppMessages activity=" + activity);
        Platform platform = SDKInformation.getInstance().getPublishStore();
        if (Platform.GOOGLEPLAY != platform) {
            return;
        }
        PurchaseInstrumentation.getInstance().checkShowInAppMessages(activity,
                Platform.GOOGLEPLAY,
                new PurchaseListener<EapInAppMsgsResult>() {
                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> input) {
                        LogHelper.e(TAG, "showInAppMessages onError code:" + statusCode + " msg:" + errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.i(TAG, "showInAppMessages onCancel");
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(TAG, "showInAppMessages onFailure code:" + statusCode + " msg:" + errorMsg);
                    }

                    @Override
                    public void onSuccess(EapInAppMsgsResult result) {
                        LogHelper.d(TAG, "result code:" + result.getCode());
                        // Only result code 2 leads to tracking and the open-store notification.
                        // Any other code is just logged.
                        if (result.getCode() != 2) {
                            return;
                        }
                        trackShowInAppMessageSuccess();
                        notifyOpenGameStore();
                    }
                });
    }

    /**
     * Sends the show_iap_msg_succ event with an empty parameter map. The request is built from the
     * current user and role, with the platform fixed to Google Play.
     */
    private void trackShowInAppMessageSuccess() {
        Map<String, Object> params = new HashMap<>();
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(Platform.GOOGLEPLAY);
        purchaseInfo.setRoleId(UserInformation.getInstance().getRoleId());
        purchaseInfo.setServerId(UserInformation.getInstance().getServerId());
        purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
        purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());

        RiverDataMonitor.getInstance().trackPurchaseEvent(
                "show_iap_msg_succ",
                purchaseInfo,
                params);
    }

    private void notifyOpenGameStore() {
        // Does nothing unless the registered GAME_ACTION callback is an OnGameActionCallback. The
        // game is notified on the main thread because this can be called from a store callback
        // thread.
        BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION);
        if (!(callback instanceof OnGameActionCallback)) {
            return;
        }
        final OnGameActionCallback gameActionCallback = (OnGameActionCallback) callback;
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                gameActionCallback.onOpenGameStore();
            }
        });
    }


    /**
     * Starts the store purchase directly, without the purchase activity. The instance is passed
     * for several callback roles, and product cache settings come from PurchaseUtils.
     */
    public void invokePurchaseApi(Activity activity, Platform platform, PurchaseInfo purchaseInfo, PurchaseListener<Bundle> listener) {
        // 增加限时商品
        CustomLimitedStrategy limitedStrategy = null;
        // A limited-product strategy is built only when the request asks for one. Otherwise null
        // is passed.
        if (purchaseInfo.isOpenLimited()) {
            limitedStrategy = new CustomLimitedStrategy();
        }
        // 调用oap 选择支付平台
        PurchaseInstrumentation purchaseInstrumentation = PurchaseInstrumentation.getInstance();
        purchaseInstrumentation.purchase(activity,
                platform,
                purchaseInfo,
                this,
                this,
                limitedStrategy,
                listener,
                PurchaseUtils.getProductCacheSettings(activity),
                this
        );
    }

    /**
     * 打开支付界面
     *
     * @param activity
     * @param ivwClassPath
     * @param purchaseInfo
     * @param ext
     */
    public void openPurchase(Activity activity, String ivwClassPath,
                             PurchaseInfo purchaseInfo, Bundle ext) {
        // An empty view class path or a null request logs an error and returns without opening
        // anything.
        if (StringVerifyUtil.isEmpty(ivwClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (null == purchaseInfo) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }

        // User info is filled in before the request is serialized into the intent, so the activity
        // gets a complete copy.
        PurchaseUtils.setUserInfo(purchaseInfo);
        // Callers may pass null; the caller's bundle is otherwise modified in place by the puts
        // below.
        if (ext == null) {
            ext = new Bundle();
        }
        // 当前使用的支付方式
        Platform platform = purchaseInfo.getPlatform();
        // Store setup uses the request's own platform here, not the publish store.
        configurePlatformStore(platform);
        // An invalid activity skips the launch silently, after the user info and store setup above
        // have already run.
        if (CommonUtils.isValidActivity(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" + platform + " purchaseInfo=" + StringVerifyUtil.objectToString(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // 传入当前使用的支付方式
            ext.putSerializable("PURCHASE_PLATFORM", platform);
            // 传入回调接口IVIEW实现类的classPath
            ext.putString("IVIEW_CLASS_PATH", ivwClassPath);
            // 传入接口参数
            ext.putSerializable("PURCHASEINFO", purchaseInfo);
            // All parameters travel nested under PURCHASE_EXPAND, so the receiving activity has to
            // read that bundle first.
            intent.putExtra("PURCHASE_EXPAND", ext);
            activity.startActivity(intent);
        }
    }

    /**
     * Adapts a ResultCallback from delivery into a PurchaseListener. On success it wraps the
     * purchase and its product id in a DeliverInfo, and a null listener turns every event into a
     * no-op.
     */
    public class DeliverCallback implements ResultCallback<StorePurchaseData> {
        private PurchaseListener<DeliverInfo> listener;

        public DeliverCallback(PurchaseListener<DeliverInfo> listener) {
            this.listener = listener;
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if (listener != null) {
                // The status-only error becomes a listener error with null input.
                listener.onError(statusCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onFailure(statusCode, errorMsg);
            }
        }

        @Override
        public void onSuccess(int statusCode, StorePurchaseData purchaseData) {
            if (listener != null) {
                DeliverInfo deliverInfo = new DeliverInfo();
                deliverInfo.setProductId(purchaseData.getProductId());
                deliverInfo.setStorePurchaseData(purchaseData);
                listener.onSuccess(deliverInfo);
            }
        }
    }

    /**
     * Keeps the request and product details until the server order id arrives, then builds the
     * OrderInfo through the outer instance's buildOrderInfo, so requestUtils applies.
     */
    public class GetOrderIdCallback implements ResultCallback<String> {
        private PurchaseInfo purchaseInfo;
        private PurchaseProductDetails productDetails;
        private PurchaseListener<OrderInfo> listener;

        public GetOrderIdCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails,
                                  PurchaseListener<OrderInfo> listener) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = purchaseProductDetails;
            this.listener = listener;
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onError(statusCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onFailure(statusCode, errorMsg);
            }
        }

        @Override
        public void onSuccess(int statusCode, String orderId) {
            if (listener != null) {
                listener.onSuccess(BasePurchaseBusinessImpl.this.buildOrderInfo(orderId, purchaseInfo, productDetails));
            }
        }
    }
}
