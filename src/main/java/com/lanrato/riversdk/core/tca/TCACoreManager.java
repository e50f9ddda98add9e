/*
 * Links server-configured triggers to locally registered actions by event name. Actions are
 * registered once by name in the static ACTION_MAP, and triggers from a server response are kept
 * in the static TRIGGERS map, each stamped with the stage it arrived in. updateTriggers drops one
 * stage's triggers and asks the subclass to call the server. A successful reply is handled on the
 * SDK executor, in order: stage data is parsed, tca data is parsed, triggers are registered, and
 * actions are initialised on the main thread. trigger() finds the first matching trigger, then
 * runs its action on the main thread, either directly or through a subclass interceptor that may
 * show a progress dialog.
 */
package com.lanrato.riversdk.core.tca;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.tca.actions.IRealTimeAction;
import com.lanrato.riversdk.core.tca.callback.ExecuteCallback;
import com.lanrato.riversdk.core.tca.callback.InterceptorCallback;
import com.lanrato.riversdk.core.tca.interceptor.IInterceptor;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TCACoreManager {

    // 注册需要执行的action
    protected static final Map<String, IRealTimeAction> ACTION_MAP =
            new HashMap<String, IRealTimeAction>(8);
    /**
     * Trigger lists keyed by event name; one list can hold triggers from several stages. Like
     * ACTION_MAP it is static, so every subclass instance shares the same registrations.
     */
    protected static final Map<String, List<Trigger>> TRIGGERS = new HashMap<>();

    /**
     * Upper bound, 3000 ms, on how long an interceptor's lock dialog stays up after doInterception
     * returns.
     */
    private static final int dismissDelayMs = 3 * 1000; // 3s

    /**
     * At most one dialog per manager: created only while this is null and reset to null on the
     * main thread when dismissed.
     */
    private SDKProgressDialog progressDialog;

    // TCA Action
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
        /**
         * These values are the ACTION_MAP keys and are compared with Trigger.getTcaAction() during
         * matching.
         */
        String LOG_UPLOAD = "uploadLog"; // 日志上传
        String APP_SCORE = "appScore"; // app应用内评分
        String SHOW_PURCHASE_MSG = "showPurchaseMsg"; // 展示购买成功消息
        String PRIVACY = "openRule"; // 展示隐私条款
        String IN_GAME_BTN = "gameButton";
        String FLOAT_VIEW = "refreshRiverSdk"; // 更新悬浮球
        String SDK_POPUP = "sdkPopup"; // 应用内弹窗
        String APP_POPUP_SCORE = "popupScore"; // 应用内评分弹窗
    }

    // TriggerMode
    @Retention(RetentionPolicy.SOURCE)
    public @interface TriggerMode {
        /**
         * Passed as the first argument to parseParams: NORMAL for the stage payload, TCA for the
         * "tca" object.
         */
        int NORMAL = 0; // 普通模式
        int TCA = 1; // TCA服务
    }

    /**
     * 对一个TCA Action增加一个Action的实现
     *
     * @param tcaAction TCA Action
     * @param action TCA Action的实现
     */
    public static void addAction(String tcaAction, IRealTimeAction action) {
        // An empty name or null action is ignored; registering the same name again replaces the
        // earlier action.
        if (!StringVerifyUtil.isNotEmpty(tcaAction)
                || action == null) {
            return;
        }
        // 添加Action
        ACTION_MAP.put(tcaAction, action);
    }

    /**
     * 获取TAG,子类实现
     *
     * @return String
     */
    public abstract String getTag();

    /**
     * 获取特定TCA Action的拦截器，用于子类处理
     *
     * @param trigger 触发器
     * @return IInterceptor 拦截器
     */
    protected IInterceptor getInterceptor(Trigger trigger) {
        // With the default null, executeAction runs non-green-channel actions at once, without an
        // interceptor or dialog.
        return null;
    }

    /**
     * Trigger更新请求 子类实现
     *
     * @param context 上下文
     * @param stage 启动阶段
     * @param params 其他参数
     * @param ext 其他参数
     * @param <T> 泛型参数
     */
    protected abstract <T> void requestServerUpdateTriggers(Context context, int stage, T params,
            Map<String, String> ext);

    /**
     * 执行SDK外触发器的Action.
     *
     * @param eventName 事件名
     * @param eventValue 事件值
     */
    public void trigger(String eventName, String eventValue) {
        // Uses an empty event type and no callback, so an event with no trigger is ignored
        // silently.
        trigger("", eventName, eventValue, null);
    }

    /**
     * Trigger更新请求.
     *
     * @param context 上下文
     * @param stage 阶段
     * @param params 请求参数
     * @param ext 请求参数
     */
    public <T> void updateTriggers(Context context, int stage, T params, Map<String, String> ext) {
        // 移除该阶段的Trigger
        removeTriggersByStage(stage);
        // 请求server更新Trigger
        requestServerUpdateTriggers(context, stage, params, ext);
    }

    /**
     * 执行SDK内触发器的Action.
     *
     * @param eventType 事件类型
     * @param eventName 事件名
     * @param eventValue 事件值
     */
    public void trigger(String eventType, String eventName, String eventValue) {
        // With no callback, nothing is reported when no trigger matches.
        trigger(eventType, eventName, eventValue, null);
    }

    private void trackFinishAddServer(int stage) {
        // Only stage 2 is reported; the call comes after each successful response, once action
        // initialisation has been posted.
        if (stage == 2) {
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "finish_add_server");
        }
    }



    /**
     * 执行Trigger的Action.
     *
     * @param eventType 事件类型
     * @param eventName 事件名,对应一个action
     * @param eventValue 事件事务号
     * @param callback 执行成功回调
     */
    public void trigger(String eventType, String eventName, String eventValue,
                        final ExecuteCallback callback) {
        // An empty name cannot be looked up, so the caller gets onLost straight away.
        if (StringVerifyUtil.isEmpty(eventName)) {
            // 事件名为空,返回
            if (callback != null) {
                callback.onLost(eventType, eventName, eventValue);
            }
            return;
        }

        // Set once a matching trigger has a registered action, even an inactive one. The inactive
        // case therefore returns without calling any callback method.
        boolean isMatch = false;
        synchronized (TRIGGERS) {
            // containsKey alone decides this. A key whose list was emptied by removals still passes
            // and ends in onLost after the loop.
            if (TRIGGERS.isEmpty() || !TRIGGERS.containsKey(eventName)) {
                // 没有Trigger,返回
                if (callback != null) {
                    callback.onLost(eventType, eventName, eventValue);
                }
                return;
            }

            List<Trigger> triggers = TRIGGERS.get(eventName);
            // Triggers are tested in list order. A match whose tcaAction has no registered action is
            // skipped so a later trigger can match; only the first usable match is handled.
            for (final Trigger trigger : triggers) {
                if (trigger != null && trigger.match(eventType, eventName, eventValue)) {
                    final IRealTimeAction action = ACTION_MAP.get(trigger.getTcaAction());
                    if (action == null) {
                        continue;
                    }
                    isMatch = true;
                    if (!action.isActivated()) {
                        LogHelper.i(getTag(), "trigger action=" + action.getTag() + " is inActivated！");
                        // The search stops here instead of trying later triggers for an action that
                        // might be active.
                        break;
                    }
                    // The action runs later on the main thread, so trigger returns before the callback
                    // fires. The current activity is read when the task runs, not when it is posted.
                    SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // 执行Action
                            executeAction(RiverSDKApplicationProxy.getCurrentActivity(), trigger
                                    , action, callback);
                        }
                    });
                    break;
                }
            }
        }
        if (!isMatch && callback != null) {
            callback.onLost(eventType, eventName, eventValue);
        }
    }

    /**
     * 执行action.
     *
     * @param context 上下文
     * @param trigger 触发器
     * @param action action
     * @param callback 执行成功回调
     */
    protected void executeAction(final Context context, final Trigger trigger,
                                 final IRealTimeAction action, final ExecuteCallback callback) {
        // A green-channel trigger skips the interceptor and the dialog. If the action is not
        // repeatable, its trigger is removed before processing, so the next event with the same
        // name finds an empty list and gets onLost.
        if (trigger.isGreenChannel()) {
            if (!action.isRepeatable()) {
                // 不可重复触发,移除Trigger
                synchronized (TRIGGERS) {
                    TRIGGERS.get(trigger.getEventName()).remove(trigger);
                }
            }
            action.process(context, trigger);
            if (callback != null) {
                callback.onExecute(trigger);
            }
            return;
        }

        IInterceptor interceptor = getInterceptor(trigger);
        if (interceptor != null) {
            // The dialog is shown only for lock triggers and only when none is already up, so
            // repeated triggers do not stack dialogs.
            if (trigger.isLock() && !isDialogShowing()) {
                // 加载动画
                showProgressDialog(context);
            }
            // The interceptor decides the outcome through the callback, and both branches hide the
            // dialog first.
            interceptor.doInterception(context, trigger, action, new InterceptorCallback() {
                @Override
                public void onContinue(Trigger trigger, JSONObject data) {
                    // 隐藏进度框
                    dismissProgressDialog();
                    // The trigger is kept only if data carries isContinue=true. Null data or a
                    // missing or false flag removes it after this run, whether or not the action
                    // is repeatable.
                    boolean isContinue = false;
                    if (data != null) {
                        isContinue = data.optBoolean("isContinue");
                    }
                    if (!isContinue) {
                        synchronized (TRIGGERS) {
                            TRIGGERS.get(trigger.getEventName()).remove(trigger);
                        }
                    }
                    // The action is processed in both cases; only whether the trigger stays
                    // registered depends on isContinue.
                    action.process(context, trigger);
                    if (callback != null) {
                        callback.onExecute(trigger);
                    }
                }

                @Override
                public void onInterrupt(Trigger trigger, String message) {
                    // 隐藏进度框
                    dismissProgressDialog();
                    LogHelper.i(
                            getTag(), "tcaAction:" + trigger.getTcaAction() + " interrupt!!");
                    if (callback != null) {
                        callback.onInterrupt(trigger);
                    }
                }
            });
            // Runs as soon as doInterception returns. If a dialog is showing at that moment, it is
            // closed on the main thread 3000 ms later even when the interceptor has not called
            // back.
            dismissProgressDialogDelayed();
        } else {
            // With no interceptor the trigger stays registered after processing, whatever
            // isRepeatable returns.
            action.process(context, trigger);
            if (callback != null) {
                callback.onExecute(trigger);
            }
        }
    }

    /**
     * 实时获取某个阶段请求数据.
     *
     * @param stage 阶段
     * @param params 客户端参数
     * @param ext 请求参数
     * @return Map<String, String> 请求参数
     */
    protected Map<String, String> getRequestParams(int stage, Object params,
                                                   Map<String, String> ext) {
        //所有action的参数集合
        Bundle rqParams = new Bundle();
        // Gathers request parameters only from actions whose getStage equals the requested stage.
        if (!ACTION_MAP.isEmpty() && ACTION_MAP.size() > 0) {
            Collection<IRealTimeAction> actions = ACTION_MAP.values();
            for (IRealTimeAction action : actions) {
                if (action.getStage() == stage) {
                    LogHelper.i(getTag(), "getRequestParams action tag:" + action.getTag()
                            + " stage:" + action.getStage());
                    Bundle bundle = action.getRequestParams(params);
                    if (bundle != null && bundle.size() > 0) {
                        // putAll lets a later action overwrite an earlier one's same-named key.
                        // HashMap iteration order is unspecified, so which one wins is not fixed.
                        rqParams.putAll(bundle);
                    }
                }
            }
        }
        // ext is merged last, so its entries override any same-named keys that came from the
        // actions.
        Map<String, String> map = RequestEntity.obtain(rqParams);
        if (ext != null && ext.size() > 0) {
            //对于model没有数据的字段可以传入ext
            map.putAll(ext);
        }
        return map;
    }

    /**
     * 初始化Action.
     *
     * @param context 上下文
     * @param stage 阶段
     */
    protected void initActionInMainThread(Context context, int stage) {
        // 开启Action初始化任务，主线程中执行
        Runnable initRunnable = createInitActionRunnable(context, stage);
        // Action init is always posted to the main thread, whatever thread called this method.
        SDKExecutorService.getInstance().executeInMainThread(initRunnable);
    }

    /**
     * 请求服务器端.
     *
     * @param context 上下文
     * @param stage 阶段
     * @param params 客户端参数
     * @param url 请求地址
     * @param ext 请求参数
     */
    protected <T> void requestServer(Context context, final int stage, final T params, final String url,
                                     Map<String, String> ext) {
        LogHelper.i(getTag(), "requestServer url:" + StringVerifyUtil.objectToString(url));
        LogHelper.i(getTag(), "requestServer params:" + StringVerifyUtil.objectToString(ext));
        // ext must be non-null. The caller's own map is changed, gaining isMerge=1 before the
        // post.
        ext.put("isMerge", "1");
        // The success path gets the application context, so actions of this stage are initialised
        // with it rather than with the passed context.
        final Context appContext = context.getApplicationContext();
        DoRequestUtil.getInstance().doPostRequest(context, url, ext, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleServerReturnSuccess(appContext, stage, result, params);
            }

            @Override
            public void callbackError(String errorMessage) {
                // Failures are only logged: there is no retry, no stage data is parsed and no
                // actions are initialised.
                LogHelper.e(getTag(),
                        "requestServer error!! url:" + url);
            }
        });
    }

    /**
     * 请求服务器端成功.
     *
     * @param context 上下文
     * @param stage 阶段
     * @param result 服务器返回数据
     * @param params 客户端参数
     */

    private <T> void handleServerReturnSuccess(final Context context, final int stage,
                                               final JSONObject result, final T params) {
        Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getTag(), "handleServerReturnSucc success, result:"
                        + StringVerifyUtil.objectToString(result));
                // Processing continues only when result is 1 and data is an object. Anything else
                // skips parsing, trigger registration, init and tracking.
                int respCode = result.optInt("result");
                JSONObject data = result.optJSONObject("data");
                if (respCode != 1 || data == null) {
                    // 返回结果不为1或data为空,返回
                    return;
                }

                // 处理对应阶段数据
                handleStageData(stage, data, params);

                //handle TCA Data:
                JSONObject tcaData = data.optJSONObject("tca");
                LogHelper.i(getTag(), "handleServerReturnSucc success, tcaData:"
                        + StringVerifyUtil.objectToString(tcaData));
                // The "tca" block is optional. Without it no triggers are registered, but the
                // stage's actions are still initialised below.
                if (tcaData != null) {
                    handleTcaData(stage, tcaData, params);
                }
                // 开启Action初始化任务
                initActionInMainThread(context, stage);

                trackFinishAddServer(stage);
            }
        };
        // All parsing and trigger registration run in this executor task; only action init is
        // moved to the main thread afterwards.
        SDKExecutorService.getInstance().submit(successRunnable);
    }

    /**
     * 处理服务器端返回对应TCA数据.
     *
     * @param stage 阶段
     * @param data 服务器端返回的数据
     * @param params 客户端参数
     */
    private <T> void handleTcaData(int stage, JSONObject data, T params) {
        //taList:Array<Trigger>
        JSONArray varTList = data.optJSONArray("taList");
        // A missing taList becomes the string "null", which Gson reads as a null list;
        // registerTriggers then returns early.
        List<Trigger> triggers = GsonWrapper.getGson().fromJson(String.valueOf(varTList),
                new TypeToken<List<Trigger>>() {
                }.getType());

        // 记录Trigger
        registerTriggers(triggers, stage);

        // 通知Action数据更新了
        Collection<IRealTimeAction> actions = ACTION_MAP.values();
        for (IRealTimeAction action : actions) {
            if (action.getStage() == stage) {
                LogHelper.i(getTag(), "handleTcaData action tag:" + action.getTag() + " stage:"
                        + action.getStage());
                // TCA-mode actions receive the whole tca object, including taList, not only their
                // own fields.
                action.parseParams(TriggerMode.TCA, data, params);
            }
        }
    }

    /**
     * 注册Trigger,已存在的相同Trigger会被替换.
     *
     * @param triggers 触发器列表
     * @param stage 阶段
     */
    private void registerTriggers(List<Trigger> triggers, int stage) {
        // A null or empty list leaves TRIGGERS unchanged.
        if (triggers == null || triggers.isEmpty()) {
            return;
        }
        synchronized (TRIGGERS) {
            for (Trigger trigger : triggers) {
                // Triggers rejected by isValid are dropped without notice, so a bad entry does not
                // stop the rest from registering.
                if (trigger == null || !trigger.isValid()) {
                    // 触发器为空或非法，退出该触发器
                    continue;
                }
                List<Trigger> list = TRIGGERS.get(trigger.getEventName());
                if (list == null) {
                    list = new ArrayList<>();
                    TRIGGERS.put(trigger.getEventName(), list);
                }
                // Matching uses Trigger.equals. An equal trigger already present is removed and the
                // new one appended, so it moves to the end of the match order.
                if (list.contains(trigger)) {
                    list.remove(trigger);
                }
                // The stage stamp is what later lets removeTriggersByStage drop exactly this stage's
                // triggers.
                trigger.setStage(stage);
                list.add(trigger);
            }
        }
    }

    /**
     * 处理其他阶段拆分的功能数据.
     *
     * @param stage 阶段
     * @param data 服务器端返回的数据
     * @param params 客户端参数
     */
    private <T> void handleStageData(int stage, JSONObject data, T params) {
        LogHelper.i(getTag(), "handleData curr stage:" + stage);
        Collection<IRealTimeAction> actions = ACTION_MAP.values();
        for (IRealTimeAction action : actions) {
            if (action.getStage() == stage) {
                LogHelper.i(getTag(), "handleData action tag:" + action.getTag() + " stage:"
                        + action.getStage());
                // Runs before handleTcaData, so an action of this stage parses its NORMAL data
                // before its TCA data.
                action.parseParams(TriggerMode.NORMAL, data, params);
            }
        }
    }

    /**
     * 移除某个阶段的所有Trigger.
     *
     * @param stage 阶段
     */
    private void removeTriggersByStage(int stage) {
        synchronized (TRIGGERS) {
            // Nothing to scan when no event has triggers yet.
            if (TRIGGERS.isEmpty()) {
                return;
            }
            Collection<List<Trigger>> collection = TRIGGERS.values();
            for (List<Trigger> list : collection) {
                if (list == null || list.isEmpty()) {
                    continue;
                }
                int size = list.size();
                // Walks backward so removing an entry does not shift indexes still to be visited.
                // Example: for size 3 where indexes 1 and 2 match, index 2 is removed first, then 1,
                // and index 0 keeps its place. Null entries are dropped too; emptied lists stay under
                // their keys.
                for (int i = size - 1; i >= 0; i--) {
                    if (list.get(i) == null || list.get(i).getStage() == stage) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 创建Action的Runnable.
     *
     * @param context 上下文
     * @param stage 阶段
     * @return Runnable
     */
    private Runnable createInitActionRunnable(final Context context, final int stage) {
        return new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getTag(), "initActionInMainThread curr stage:" + stage);
                for (IRealTimeAction action : ACTION_MAP.values()) {
                    // Only actions of the finished stage are initialised, each with the context
                    // captured when the runnable was created.
                    if (action.getStage() == stage) {
                        LogHelper.i(getTag(), "initActionInMainThread action tag:" + action.getTag()
                                + " stage:" + action.getStage());
                        action.init(context);
                    }
                }
            }
        };
    }

    /**
     * 判断ProgressDialog是否有效.
     *
     * @return boolean
     */
    private boolean isDialogShowing() {
        // Counts the dialog only while it is actually on screen, not merely created.
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * 隐藏进度条.
     */
    private void dismissProgressDialog() {
        // Returns early when no dialog is visible. Otherwise the dismissal and the null reset
        // happen together on the main thread.
        if (!isDialogShowing()) {
            return;
        }

        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissWithCheck(progressDialog);
                progressDialog = null;
            }
        });
    }

    /**
     * 延迟隐藏进度框.
     */
    private void dismissProgressDialogDelayed() {
        // Checks visibility when called, then schedules the same dismissal dismissDelayMs later.
        if (!isDialogShowing()) {
            return;
        }

        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissWithCheck(progressDialog);
                progressDialog = null;
            }
        }, dismissDelayMs);
    }

    /**
     * 展示进度条.
     */
    private void showProgressDialog(Context context) {
        final Activity dialogActivity;
        // A dialog needs an activity, so a non-activity context falls back to the current
        // activity. If that fails the validity check, no dialog is shown.
        if (context instanceof Activity) {
            dialogActivity = (Activity) context;
        } else {
            dialogActivity = RiverSDKApplicationProxy.getCurrentActivity();
        }

        if (!CommonUtils.isValidActivity(dialogActivity)) {
            return;
        }

        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, so two queued show requests still create only
                // one dialog.
                if (progressDialog == null) {
                    progressDialog = new SDKProgressDialog(dialogActivity);
                    progressDialog.showDialog();
                }
            }
        });
    }
}
