/*
 * Keeps subscribers in lists keyed by eventType. post walks the list for an event's type and
 * routes each subscriber by its threadMode, calling it inline or through a poster. Clearing active
 * on unsubscribe makes already queued deliveries skip. Sticky events are stored, but post never
 * reads them.
 */
package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * EventBus 事件分发 主类
 * 订阅
 * 取消订阅
 * 发布
 */
object RiverEventBus : IPublisher<Any?, EventMessage<*>> {

    /**
     * subscriptionsByEventType:key是eventType ，value是相应的订阅者list
     */
    private val subscriptionsByEventType: MutableMap<Any, CopyOnWriteArrayList<ISubscriber<*>>> = ConcurrentHashMap()

    /**
     * 粘性事件集合
     */
    private val stickyEvents: MutableMap<Any, EventMessage<*>> = ConcurrentHashMap()

    /**
     * Poster 用来在不同线程中传递事件，默认提供两个Poster,
     * mainThreadPoster 主线程,
     * backgroundPoster 后台线程
     */
    private val mainThreadPoster: MainThreadPoster = MainThreadPoster()
    private val backgroundPoster: BackgroundPoster = BackgroundPoster()

    /**
     * MAIN always goes through the poster. BACKGROUND switches threads only when the post comes
     * from the main thread; a post from a worker thread calls onReceive inline.
     */
    private fun dispatch(subscriber: ISubscriber<*>, event: EventMessage<*>, isMainThread: Boolean) {
        when (subscriber.threadMode) {
            ThreadMode.POSTING -> deliverEvent(subscriber, event)
            ThreadMode.MAIN -> mainThreadPoster.execute(subscriber, event)
            ThreadMode.BACKGROUND -> if (isMainThread) {
                backgroundPoster.execute(subscriber, event)
            } else {
                deliverEvent(subscriber, event)
            }
        }
    }

    @Deprecated("暂未实现")
    /**
     * 发布消息  暂未实现
     */
    fun postSticky(event: EventMessage<*>) {
        synchronized(stickyEvents) { stickyEvents.put(event.eventType, event) }
    }

    /**
     * 订阅消息
     */
    override fun subscribe(subscriber: ISubscriber<*>) {
        // Creates the list on the first subscription for a type. Duplicates are not checked, so
        // subscribing twice delivers each event twice.
        if (!subscriptionsByEventType.containsKey(subscriber.eventType)) {
            subscriptionsByEventType[subscriber.eventType] = CopyOnWriteArrayList()
        }
        val subscriberList = subscriptionsByEventType[subscriber.eventType]
        subscriberList!!.add(subscriber)
    }

    /**
     * 取消订阅消息
     */
    override fun unsubscribe(subscriber: ISubscriber<*>) {
        val list = subscriptionsByEventType[subscriber.eventType]?: return
        // Cleared before removal so deliveries already handed to a poster are skipped.
        subscriber.active = false
        list.remove(subscriber)
    }

    fun unsubscribeByEventType(eventType: Any) {
        val list = subscriptionsByEventType[eventType]?:return
        // Goes backward so removeAt never shifts entries still to visit.
        var i = list.size - 1
        while (i >= 0) {
            val subscriber = list.removeAt(i)
            subscriber.active = false
            i--
        }
        subscriptionsByEventType.remove(eventType)
    }

    /**
     * 发布消息
     */
    override fun post(event: EventMessage<*>) {
        val subscriberList = subscriptionsByEventType[event.eventType]
        if (subscriberList == null || subscriberList.isEmpty()) {
            return
        }
        // Goes from last to first so removing an onlyRunOnce entry at i leaves lower indexes
        // intact. For a list [A, B], B receives the event before A.
        var i = subscriberList.size - 1
        while (i >= 0) {
            val subscriber = subscriberList[i]
            // Removed before dispatch, so a re-post from inside onReceive misses it.
            if (subscriber.onlyRunOnce) {
                subscriberList.removeAt(i)
            }
            dispatch(subscriber, event, SDKExecutorService.isMainThread())
            i--
        }
    }

    private fun deliverEvent(subscriber: ISubscriber<*>, event: EventMessage<*>) {
        if (subscriber.active) {
            @Suppress("UNCHECKED_CAST")
            (subscriber as ISubscriber<Any?>).onReceive(event.params)
        }
    }
}
