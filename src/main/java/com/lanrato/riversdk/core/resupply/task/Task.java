/*
 * Unit of deferred work that runs against a server purchase action and reports a ServerResult.
 */
package com.lanrato.riversdk.core.resupply.task;

import com.lanrato.riversdk.core.purchase.IServerPurchaseAction;
import com.lanrato.riversdk.core.resupply.model.ServerResult;

/**
 * define operation that represent a item that want to be if done
 */
public interface Task {

    ServerResult run(IServerPurchaseAction serverAction);
}
