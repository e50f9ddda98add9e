/*
 * Sends one merged request to the server and hands the JSON reply to every registered
 * IBusinessService that belongs to that call. Services are added once to a static set that all
 * subclasses share. requestServer marks the request with isMerge=1 and posts it. When the reply
 * has result 1, dispatchToServices picks the services whose position equals the call's apiPosition
 * and whose isActivated accepts the reply. Each picked service runs either on the thread that
 * delivered the reply or on the main thread. Subclasses supply the log tag and the two entry
 * calls, init and enter-server.
 */
package com.lanrato.riversdk.core.apiunion;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public abstract class ApiUnionManager {

    /**
     * A HashSet, so adding a service that is already present has no effect, and its iteration
     * order is not fixed; getPriority is only logged and never orders the runs.
     */
    protected static final Set<IBusinessService> allServices = new HashSet<>();

    /**
     * 该方法只在SDK开发工程内部使用，外部工程不用使用该方法
     */
    public static void addService(IBusinessService service) {
        if (service != null) {
            allServices.add(service);
        }
    }

    /**
     *此处模板方法，需要子类实现的在子类实现
     */
    protected <T> void requestServer(final Context context, final int apiPosition, final T data, final String url, final Bundle params) {
        // Both values pass through objectToString before logging.
        LogHelper.d(getTag(), "requestServer url:" + StringVerifyUtil.objectToString(url));
        LogHelper.d(getTag(), "requestServer params:" + StringVerifyUtil.objectToString(params));

        // params must not be null here, and the caller's Bundle is changed in place, so the
        // isMerge flag stays in it after the call.
        params.putString("isMerge", "1");
        RequestEntity requestEntity = RequestEntity.obtain(params);
        DoRequestUtil.getInstance().doPostRequest(context, url, requestEntity, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject responseBody) {
                // optInt yields 0 when result is missing, so any reply without result equal to 1
                // is only logged and no service runs.
                if (responseBody.optInt("result") == 1) {
                    dispatchToServices(context, apiPosition, responseBody, data);
                } else {
                    LogHelper.d(getTag(), "requestServer success, but no valid services data!! result:" + responseBody);
                }
            }

            @Override
            public void callbackError(String err) {
                // A failed request is only logged; no service runs and the caller is not told.
                LogHelper.d(getTag(), "requestServer error!! url:" + url);
            }
        });
    }

    public abstract String getTag();

    private <T> void dispatchToServices(final Context context, int apiPosition, final JSONObject jsonObject, final T data) {
        // With no registered services there is nothing to pick, so the reply is dropped.
        if (allServices.size() == 0) {
            return;
        }

        for (final IBusinessService service : allServices) {
            // For example, a service at position INIT (1) is skipped when the reply came from an
            // ENTER_SERVER (2) call.
            if (service.getPosition() != apiPosition) {
                continue;
            }

            LogHelper.i(getTag(), "runServices name:" + service.getName()
                    + " position:" + service.getPosition()
                    + " priority:" + service.getPriority()
                    + " runOnMainThread:" + service.runOnMainThread());

            // Each service judges the whole reply on its own, so two services at the same position
            // can differ in whether they run.
            if (!service.isActivated(jsonObject)) {
                LogHelper.d(getTag(), "runServices name:" + service.getName() + " inactivated!");
                continue;
            }

            LogHelper.d(getTag(), "runServices name:" + service.getName() + " run!");

            // Services that run off the main thread run one after another, in the middle of this
            // loop.
            if (service.runOnMainThread()) {
                runServiceOnMainThread(context, service, jsonObject, data);
            } else {
                service.run(context, jsonObject, data);
            }
        }

    }

    private <T> void runServiceOnMainThread(final Context context, final IBusinessService service,
                                            final JSONObject jsonObject, final T data) {
        if (service == null) {
            return;
        }

        // The service is queued to the main thread, so it may run after this loop and this method
        // have already finished.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                service.run(context, jsonObject, data);
            }
        });
    }

    public abstract void requestInitApi(Context context);
    public abstract void requestEnterServerApi(Context context, RoleData roleData);
}
