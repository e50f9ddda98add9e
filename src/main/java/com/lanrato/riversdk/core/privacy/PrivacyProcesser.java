/*
 * Runs a PrivacyEvent through a singly linked chain of processors. deliver routes by the event's
 * flag, and onProcess lets a subclass decide. apply turns that decision into a flag, then moves
 * on, stops and reports refusal, or holds. Only the last processor to accept reports acceptance to
 * the event's callback.
 */
package com.lanrato.riversdk.core.privacy;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 隐私协议流程处理
 */
public abstract class PrivacyProcesser {

    /**
     * Results that onProcess may return; apply maps them to FLAG_ACCEPTED, FLAG_REFUSED and
     * FLAG_PENDING respectively.
     */
    protected static final int FORWARD = 0;
    protected static final int FINISH_HANDLED = 1;
    protected static final int PENDING = 2;

    /**
     * The last event delivered, kept so that a subclass that returned PENDING can later finish it
     * through apply.
     */
    protected PrivacyEvent event;
    protected Activity mActivity;
    private final PrivacyProcesser next;

    public PrivacyProcesser(Activity mActivity, PrivacyProcesser next) {
        this.mActivity = mActivity;
        this.next = next;
    }

    private void notifyCallback(PrivacyEvent event) {
        // notifyCallback reports refusal for any flag other than FLAG_ACCEPTED.
        if (event == null || event.getPrivacyParams() == null ) { // 不需要做事件上报
            return;
        }

        PrivacyCallback callback = event.getPrivacyParams().getCallback();
        if (callback != null) {
            if (event.mFlags == PrivacyEvent.FLAG_ACCEPTED) {
                callback.onAccepted();
            } else {
                callback.onRefused();
            }
        }
    }

    // 继续流程处理
    private void continueFlow(PrivacyEvent event) {
        routeToNext(event);
    }

    /**
     * The flag is reset to pending before handing on so that the next processor runs its own
     * onProcess; left as accepted, deliver would pass it straight through. With A then B both
     * forwarding, A accepts, B runs its check and, having no next, calls onAccepted.
     */
    private void routeToNext(PrivacyEvent event) {
        final PrivacyProcesser next = this.next;
        if (next != null) {
            event.mFlags = PrivacyEvent.FLAG_PENDING;
            next.deliver(event);
        } else {
            notifyCallback(event);
        }
    }

    /**
     * Any result other than the three constants is logged and leaves the event pending, so no
     * callback fires.
     */
    public void apply(PrivacyEvent event, int result) {

        switch (result) {
            case FINISH_HANDLED:
                event.mFlags = PrivacyEvent.FLAG_REFUSED;
                notifyCallback(event);
                break;
            case PENDING:
                event.mFlags = PrivacyEvent.FLAG_PENDING;
                break;
            case FORWARD:
                event.mFlags = PrivacyEvent.FLAG_ACCEPTED;
                continueFlow(event);
                break;
            default:
                event.mFlags = PrivacyEvent.FLAG_PENDING;
                LogHelper.e("Invalid result: " + result);
                break;
        }
    }

    public final void deliver(PrivacyEvent event) {
        this.event = event;
        switch (event.mFlags) {
            case PrivacyEvent.FLAG_REFUSED:
                notifyCallback(event);
                break;
            case PrivacyEvent.FLAG_ACCEPTED:
                continueFlow(event);
                break;
            default:
                apply(event, onProcess(event));
                break;
        }
    }

    protected int onProcess(PrivacyEvent event) {
        return PrivacyProcesser.FORWARD;
    }
}
