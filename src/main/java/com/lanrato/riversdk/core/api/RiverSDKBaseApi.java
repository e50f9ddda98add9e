/*
 * Declares the calls a game makes into the SDK: initialization, forwarding of Activity lifecycle
 * events, login, logout and account binding, in-app purchase, reporting of server and character
 * data, social sharing, event tracking, and opening web, help and notice views. Almost every
 * method returns nothing and reports its outcome later through an SDKCallback or ShowViewCallback
 * it is given. The only result returned directly is sqSDKhasLogin's boolean. Several operations
 * come in overloads that differ in how much they take, such as positional strings versus a single
 * Bundle for purchases and server reports. The interface fixes no call order and defines no
 * constants; accepted values are left to the implementing class.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 * Every method is abstract, so an implementing class must supply all of them, including each
 * overload.
 */
public interface RiverSDKBaseApi {
    /**
     * The orientation is a bare int and the interface defines no values for it, so the valid range
     * is set by the implementation.
     */
    void setScreenOrientation(int screenOrientation);
    /**
     * SDK初始化
     * @param activity 用户的主Activity，Android平台使用
     */
    void sqSDKInit(Activity activity);

    /**
     * SDK初始化，并传入初始化结果回调
     * @param activity 用户的主Activity，Android平台使用
     * @param callback 初始化结果回调 Callback.onFailure code==0:日志格式错误；code>0:Facebook初始化报错  Callback.onSuccess:初始化成功
     */
    void sqSDKInit(Activity activity, SDKCallback callback);

    /**
     * 生命周期函数绑定
     * @param activity 生命周期所在的类
     */
    void onCreate(Activity activity);
    /**
     * Along with onCreate, these hooks share their names with the Android Activity callbacks and
     * take the Activity as an extra first argument, so the host can pass each lifecycle step on
     * from its own overrides.
     */
    void onStart(Activity activity);
    void onRestart(Activity activity);
    void onPause(Activity activity);
    void onResume(Activity activity);
    void onDestroy(Activity activity);
    void onStop(Activity activity);
    /**
     * Takes the Intent the Activity received, so the SDK sees intents that arrive after the
     * Activity already exists.
     */
    void onNewIntent(Activity activity, Intent intent);
    /**
     * Carries the same requestCode, resultCode and data arguments as Activity.onActivityResult, so
     * results of screens the SDK launched can be handed back unchanged.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 获取游戏支持的广告渠道列表
     * @param activity 用户的主Activity，Android平台使用
     * @param callback
     * 返回值: couchbase,appsflyer,adjust,facebookInGame 等
     */
    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    /**
     * 调用切换账号方法。
     * @param context 主Activity，Android平台使用
     * @param callback 注销结果回调 Callback.onSuccess:注销成功
     */
    void sqSDKLogout(Context context,SDKCallback callback);


    /**
     * 调用切换账号方法。
     * @param context 主Activity，Android平台使用
     * @param callback 注销结果回调 Callback.onSuccess:注销成功
     */
    void sqSDKLogout(Context context,UserType type,SDKCallback callback);

    /**
     * The exit flow reports through the callback rather than a return value, so the caller learns
     * the outcome asynchronously.
     */
    void sqSDKExitGame(Activity activity, SDKCallback callback);

    /**
     * 请求自动登录账号（自动拉取Facebook、GoogleSigin，满足则自动登录）
     * AutoLoginResult 返回码 1：Facebook自登录成功        2：非首次登录，游戏登录成功      21：Google自登录成功
     * AutoLoginResult 返回码 -10：ananNo未登录，需手动进行登录     -1：登录失败无法自动登录
     * AutoLoginResult 返回码 -2：域名过滤模块，保存用户玩过的账号类型
     *
     * SDKCallback.onFailure:code为非0的数字，且message不为空；
     * SDKCallback.onSuccess result为1表示自动登录（FB，GG,梦想社别）成功；result为-10表示ananNo未登录，需要手动进行登录；result为-1表示登录失败无法自动登录；
     * @param activity 必须是activity
     * @param callback 自动登录回调
     */
    void sqSDKAutoLogin(Activity activity,final SDKCallback callback);

    /**
     * 是否已经登陆
     * @return true已登陆；false未登陆
     */
    boolean sqSDKhasLogin();

    /**
     * 登录方法。
     * 直接进行安安诺账号登录，若已有账号则进行登陆，若无账号则进行注册；返回值 1：非首次登录，游戏登录成功；2：安安诺注册成功；
     * @param activity 必须是activity
     * @param callback SDKCallback 回调
     */
    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    /**
     * @param activity 当前上下文指向
     */
    void sqSDKSetLocalLanguage(Activity activity, int language);

    /**
     * @param activity 当前上下文指向
     * @param goodsId 商品id
     * @param productName 商品名称
     * @param price 商品价格  默认单位：元
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param paymentAmountCurrency 货币币种
     * @param orderId 订单号
     * @param num 购买数量
     */
    void sqSDKInAppPurchase(Activity activity,String goodsId,String productName,String price,String roleId,String roleName,String paymentAmountCurrency,String orderId,String userId,int num,SDKCallback callback);

    /**
     *
     * @param activity 当前上下文指向
     * @param goodsId 商品id
     * @param productName 商品名称
     * @param price 商品价格  默认单位：元
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param orderId 订单号
     * @param num 购买数量
     */
    void sqSDKInAppPurchase(Activity activity,String goodsId,String productName,String price,String roleId,String roleName,String orderId,String userId,int num,SDKCallback callback);

    /**
     *
     * @param activity 当前上下文指向
     * @param goodsId 商品id
     * @param productName 商品名称
     * @param price 商品价格
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param orderId 订单号
     */
    void sqSDKInAppPurchase(Activity activity,String goodsId,String productName,String price,String roleId,String roleName,String orderId,String userId,SDKCallback callback);


    /**
     * 支持国家版本
     * 登陆接口
     * @param activity 当前上下文指向
     * @param type 第三方登录类型
     * @param callback  回调返回登录结果code以及message
     */
    void sqSDKPlatformLogin(Activity activity, UserType type, SDKCallback callback);

    /**
     * 绑定平台接口
     * @param activity 用户的主Activity，Android平台使用
     * @param type 需要绑定的第三方账号
     * @param callback 回调
     */
    void sqSDKBindPlatform(Activity activity,UserType type,SDKCallback callback);

    /**
     * 解绑接口
     * @param activity 用户的主Activity，Android平台使用
     * @param type 需要解绑的第三方账号
     * @param callback 回调
     */
    void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback);


    /**
     * 绑定列表
     * @param activity 用户的主Activity，Android平台使用
     * @param callback 回调
     */
    void sqSDKGetButtonList(Activity activity, SDKCallback callback);

    /**
     * 谷歌平台获取商品详细信息
     * @param skuType BillingClient.SkuType.INAPP或BillingClient.SkuType.SUBS
     * @param skuList 商品详细信息列表
     * @param callback　请求回调接口
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity,int skuType, List<String> skuList, SDKCallback callback);

    /**
     * 获取Google内购商品列表信息
     *
     * @param skuList 商品详细信息列表
     * @param callback　请求回调接口
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity,List<String> skuList, SDKCallback callback);

    /**
     * 设置OnGameActionCallback, 游戏内操作获取到回调
     * @param callback 任务回调
     */
    void sqSDKSetGameActionCallback(OnGameActionCallback callback);


    /**
     * 上报区服数据ServerCode给第三方库，此接口还会拼装绑定信息
     * 首次上报游戏的CharacterCode到CharacterCode历史存储，最近一次温馨提示上报serverCode
     * @param activity 用户的主Activity，Android平台使用
     * @param serverCode 绑定返回的serviceCode串
     */
    void sqSDKReportServerCode(Activity activity,String serverCode);

    /**
     * 上报区服数据ServerCode给第三方库，此接口还会拼装绑定信息
     * @param activity 用户的主Activity，Android平台使用
     * @param characterCode
     * @param characterName 角色名称
     * @param serverCode 绑定返回的serviceCode串
     */
    void sqSDKReportServerCode(Activity activity,String characterCode,String characterName,String serverCode);

    /**
     * 创建角色时上报相关信息
     *
     * @param activity 用户的主Activity，Android平台使用
     * @param characterCode
     * @param characterName
     * @param deviceId      DeviceID生成规则：DeviceID_加游戏appid再拼上长度为26位的MD5后的字符串，全局唯一
     */
    void sqSDKReportCreateCharacterCode(Activity activity, String characterCode, String characterName, String deviceId);

    /**
     * Bundle form of the server report; this interface defines none of the Bundle's keys.
     */
    void sqSDKReportServerCode(Activity activity, Bundle data);
    /**
     * 利用Facebook分享
     *
     * @param desc   分享描述
     * @param image  东西
     * @param quote  东西
     * @param resultCallback 回调 SDKCallback Callback.onFailure:0出错😭 //url不合法
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String desc, Uri image, String quote, String url, String hashTag, SDKCallback resultCallback);

    /**
     * 利用Facebook分享
     *
     * @param sharerDescId   分享描述
     * @param imageResId  东西
     * @param quoteResId  东西
     * @param resultCallback 回调 SDKCallback Callback.onFailure:0出错😭 //url不合法
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String sharerDescId, String quoteResId, Uri imageResId, SDKCallback resultCallback);

    /**
     * The caller passes an Intent, such as the one given to onNewIntent, and the result arrives
     * through resultCallback rather than being returned.
     */
    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback resultCallback);

    /**
     *  函数说明：火炬统计埋点接口
     *  @param event_name 事件名
     *  @param method 自定义方法名
     *  @param remark 自定义内容
     */
    void sqSDKTrackGameEvent(String event_name, String method, String remark);

    /**
     * 邀请朋友信息列表；Facebook好友信息目前默认返回前100条数据
     * @param sharerDescId   分享描述
     * @param quoteResId  东西
     * @param resultCallback 分享回调 Callback.onFailure:0错误返回； message:错误つ﹏⊂提醒； Callback.onSuccess 返回邀请对象json列表
     */
    void sqSDKInviteFBFriends(Activity activity, String sharerDescId, String quoteResId, final SDKCallback resultCallback);

    /**
     * facebook好友排行榜场景
     * @param resultCallback Callback.onFailure:0错误;message:错误提醒;Callback.onSuccess 返回好友列表信息
     */
    void sqSDKFBInGameFriendInfo(Activity activity, final SDKCallback resultCallback);

    /**
     * The token is delivered asynchronously through resultCallback; the method itself returns
     * nothing.
     */
    void sqSDKGetFirebaseToken(Activity activity, final SDKCallback resultCallback);

    /**
     * Facebook Game Request
     * @param activity
     * @param sharerDescId
     * @param quoteResId
     * @param recipient
     */
    void sqSDKPresentFacebookSocialCenter(Activity activity, String sharerDescId, String quoteResId, String recipient);

    /**
     * 打开客服小助手
     */
    void sqSDKPresentNaverSDKMainView(Activity activity);

    /**
     * Unlike the other view methods it takes a plain Context rather than an Activity, and it
     * reports through a ShowViewCallback.
     */
    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);

    /**
     * 展站内信
     * @param activity 用户的主Activity，Android平台使用
     * @param callback
     */
    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    /**
     * 展示本地
     *
     * @param activity 用户的主Activity，Android平台使用
     * @param callback
     */
    void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback);

    /**
     * 展示绑定排行
     * @param activity 用户的主Activity，Android平台使用
     * @param callback
     */
    void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback);

    /**
     * 用户中心
     * @param activity 用户的主Activity，Android平台使用
     * @param callback
     */
    void sqSDKPresentUserCenterView(Activity activity,ShowViewCallback callback);

    /**
     * 跳转到人工客服界面（KARTE接入版本）
     * @param activity 用户的主Activity，Android平台使用
     */
    void sqSDKPresentOnlineChatView(Activity activity);

    /**
     * Takes no callback, so the caller gets no result or error back from this call.
     */
    void sqSDKOpenGameHelper(Activity activity);


    /**
     * Registers a callback on its own, outside any single request, so it can serve later
     * account-binding events.
     */
    void sqSDKSetAccountBindCallback(SDKCallback callback);
    /**
     * Same as the binding setter, but for account-switch events.
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    /**
     * 直接打开链接接口
     */
    void sqSDKOpenLink(Activity activity, String webPath, Bundle bundle,ShowViewCallback callback);
    /**
     * Same as the Bundle overload above, minus the extra parameters.
     */
    void sqSDKOpenLink(Activity activity, String webPath,ShowViewCallback callback);
    /**
     * The position and viewType are passed as free strings with no constants here, and no callback
     * reports the result.
     */
    void sqSDKOpenWebFloatView(Activity activity,String webPath,String position,String viewType);
    /**
     * The version is passed as a plain String; the interface places no format on it.
     */
    void sqSDKSetGameVersion(String version);

    /**
     * Bundle form of the in-app purchase; the purchase fields travel as Bundle entries instead of
     * the positional strings of the other overloads.
     */
    void sqSDKInAppPurchase(Activity mActivity, Bundle data, SDKCallback callback);
    /**
     * Sends a single key and value pair; the Context parameter is named application but any
     * Context fits the type.
     */
    void sqSDKReportGoogleEvent(Context application, String okey, String ovalue);
    /**
     * valueToSum is a double and all extra parameters are passed together as one String.
     */
    void sqSDKReportFacebookEvent(Context application, String oeventName, double valueToSum, String parameters);
}
