/*
 * Describes one subscription: the event type it listens to, the thread RiverEventBus delivers on,
 * the main-thread delay, and whether one post removes it.
 */
package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.core.eventbus.model.ThreadMode

/**
 *@param  eventType       订阅的消息类型标识 一般为 int String
 *@param  threadMode      订阅者回调的线程，默认在发布线程回调
 *@param  active          是否有效
 *@param  sticky          是否处理粘性事件
 *@param  delay           主线程回调的延迟时间
 *@param  onlyRunOnce     是否只接收一次
 *
 */
abstract class ISubscriber<T>(
    val threadMode: ThreadMode = ThreadMode.POSTING, val eventType: Any, var active: Boolean = true, val sticky: Boolean = false, val delay: Long = 0L, val onlyRunOnce: Boolean = false
) {
    /**
     * Receives EventMessage.params, cast unchecked to T by the posters.
     */
    abstract fun onReceive(t: T)
}
