/*
 * A named unit of purchase work: subclasses supply run(), and the task carries its PurchaseAction,
 * a flag saying whether it should run on a work thread, and three optional callbacks for activity
 * results, app-background and cancel events. Every field can be replaced through a setter, and
 * nothing here is synchronized, so values written on one thread and read on another have no
 * ordering guarantee from this class.
 */
package com.lanrato.riversdk.core.purchase.manager;

import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseActivityLifeCycleCallback;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAppStatusCallback;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseCancelCallback;

public abstract class PurchaseTask {
    private PurchaseAction action;
    private String name;
    /**
     * Defaults to true. Only the three-argument constructor or setRunOnWorkThread changes it.
     */
    private boolean workThread = true;
    /**
     * The three callbacks stay null until set, so anything that reads them must handle a missing
     * callback.
     */
    private OnPurchaseActivityLifeCycleCallback activityLifeCycleCallback;
    private OnPurchaseAppStatusCallback appStatusCallback;
    private OnPurchaseCancelCallback cancelCallback;

    public abstract void run();

    public PurchaseTask(String name, PurchaseAction action, boolean workThread) {
        this.name = name;
        this.action = action;
        this.workThread = workThread;
    }

    /**
     * Leaves workThread at its default of true, so tasks built this way report runOnWorkThread()
     * as true.
     */
    public PurchaseTask(String name, PurchaseAction action) {
        this.name = name;
        this.action = action;
    }

    public PurchaseAction getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public OnPurchaseActivityLifeCycleCallback getOnPurchaseActivityLifeCycleCallback() {
        return activityLifeCycleCallback;
    }

    public OnPurchaseAppStatusCallback getOnPurchaseAppStatusCallback() {
        return appStatusCallback;
    }

    public OnPurchaseCancelCallback getOnPurchaseCancelCallback() {
        return cancelCallback;
    }

    public boolean runOnWorkThread() {
        return workThread;
    }

    public void setAction(PurchaseAction action) {
        this.action = action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnPurchaseActivityLifeCycleCallback(OnPurchaseActivityLifeCycleCallback activityLifeCycleCallback) {
        this.activityLifeCycleCallback = activityLifeCycleCallback;
    }

    public void setOnPurchaseAppStatusCallback(OnPurchaseAppStatusCallback appStatusCallback) {
        this.appStatusCallback = appStatusCallback;
    }

    public void setOnPurchaseCancelCallback(OnPurchaseCancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void setRunOnWorkThread(boolean workThread) {
        this.workThread = workThread;
    }
}
