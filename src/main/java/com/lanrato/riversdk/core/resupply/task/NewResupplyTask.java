/*
 * Deliver task that retries itself within one run call instead of relying on needRetry, which the
 * constructor clears.
 */
package com.lanrato.riversdk.core.resupply.task;

import com.lanrato.riversdk.core.purchase.IServerPurchaseAction;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ServerResult;

/**
 * 补单任务，失败时重试请求
 */
public class NewResupplyTask extends DeliverTask {
    private static final int MAX_RETRY_COUNT = 3;
    private int retryTime = 1;

    public NewResupplyTask(String uid, ResupplyInfo resupplyInfo) {
        super(uid, resupplyInfo);
        dontRetry();
    }

    @Override
    public ServerResult run(IServerPurchaseAction serverPurchaseAction) {
        // Tells the server the attempt number; the key is overwritten each time. With three
        // failures the requests carry retry=1, 2 and 3, then the last failure is returned.
        addExtParams("retry", String.valueOf(retryTime));
        ServerResult serverResult = super.run(serverPurchaseAction);
        if (serverResult.isSuccess()) {
            return serverResult;
        }

        // retryTime is never reset, so a later run after exhausting retries makes a single
        // attempt.
        if (retryTime == MAX_RETRY_COUNT) {
            return serverResult;
        }
        retryTime++;
        return run(serverPurchaseAction);
    }

    @Override
    public String toString() {
        return "NewResupplyTask{" +
                "retryTime=" + retryTime +
                ", tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }
}
