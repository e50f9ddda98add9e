/*
 * Extends the base tracking handler so that every tracked event, after the parent's handling, is
 * also passed to GlobalTCACoreManager with this object as the callback. Each trackEvent overload
 * reduces its inputs to a type, name and value, and uses an empty string for any part it lacks.
 * The onLost callback runs review prompts, event popups and in-app purchase messages on the main
 * thread for the current activity. onInterrupt and onExecute do nothing.
 */
package com.lanrato.riversdk.global.monitor

import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction
import com.lanrato.riversdk.core.tca.callback.ExecuteCallback
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global.popup.GlobalPopupManager
import com.lanrato.riversdk.global.tca.GlobalTCACoreManager

class TrackEventHandlerProxy : TrackEventHandler(), ExecuteCallback {

    /**
     * 是否需要执行父类方法
     */
    private val delegateToSuper = true

    override fun trackEvent(eventType: String, eventName: String, data: Map<String, Any>?) {
        // The parent call always runs first, because delegateToSuper is fixed at true.
        if (delegateToSuper) {
            super.trackEvent(eventType, eventName, data)
        }
        // Only the eventValue entry of data is forwarded, as text; a null map or a missing key
        // becomes an empty string.
        val eventValue = data?.get("eventValue")?.toString() ?: ""
        triggerTca(eventType, eventName, eventValue)
    }

    override fun trackGameEvent(eventType: String, eventName: String, eventValue: String) {
        if (delegateToSuper) {
            super.trackGameEvent(eventType, eventName, eventValue)
        }
        triggerTca(eventType, eventName, eventValue)
    }


    /**
     * 触发 tca 相关事件
     *
     * @param eventType   事件类型
     * @param eventName   事件名称
     * @param eventValue  事件值
     */
    private fun triggerTca(eventType: String, eventName: String, eventValue: String) {
        GlobalTCACoreManager.trigger(eventType, eventName, eventValue, this)
    }


    override fun trackEvent(eventName: String) {
        if (delegateToSuper) {
            super.trackEvent(eventName)
        }
        // No event type is given here, so an empty type is sent.
        triggerTca("", eventName, "")
    }

    override fun trackEvent(eventType: String, eventName: String) {
        if (delegateToSuper) {
            super.trackEvent(eventType, eventName)
        }
        triggerTca(eventType, eventName, "")
    }

    override fun trackEvent(eventName: String, data: Map<String, Any>?) {
        if (delegateToSuper) {
            super.trackEvent(eventName, data)
        }
        val eventValue = data?.get("eventValue")?.toString() ?: ""
        triggerTca("", eventName, eventValue)
    }

    /**
     * 处理其他副作用
     * @param eventType 事件类型
     * @param eventName 事件名称
     * @param eventValue 事件值
     */
    override fun onLost(eventType: String?, eventName: String, eventValue: String?) {
        // The work touches UI, so it is posted to the main thread, and the current activity is
        // read when the task runs.
        SDKExecutorService.getInstance().executeInMainThread {
            val context = RiverSDKApplicationProxy.getCurrentActivity()
            val finalEventName = if ("finish_add_server" == eventName) {
                "add_server" // finish_add_server 按 add_server 处理
            } else {
                eventName
            }
            // 检查触发评论
            GameReviewManager.getInstance().checkShowReviewDialog(context, finalEventName, eventValue)
            // Review and popup use the mapped name, but the in-app messages below get the original
            // eventName.
            GlobalPopupManager.popupWindowByEvent(context, finalEventName)
            // 显示应用内消息
            ShowPurchaseMsgsAction.showInAppMessages(context, eventType, eventName)
        }
    }

    override fun onInterrupt(trigger: Trigger?) {
        // 触发中断, 不做任何处理
    }

    override fun onExecute(trigger: Trigger?) {

    }

}
