/*
 * Schedules delivery on the main thread after the subscriber's delay in milliseconds, passing only
 * the event's params.
 */
package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.core.eventbus.model.EventMessage

/**
 * 分发到主线程
 */
class MainThreadPoster : Poster<EventMessage<*>> {
    override fun execute(iSubscriber: ISubscriber<*>, event: EventMessage<*>) {
        SDKExecutorService.getInstance().executeInMainThread({
            // Checked when the delayed task runs, so unsubscribing during the delay cancels
            // delivery.
            if (iSubscriber.active) {
                @Suppress("UNCHECKED_CAST")
                (iSubscriber as ISubscriber<Any?>).onReceive(event.params)
            }
        }, iSubscriber.delay)
    }
}
