/*
 * Runs delivery on an SDK executor thread and passes the subscriber only the event's params, not
 * the message itself.
 */
package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.common.utils.SDKExecutorService
import com.lanrato.riversdk.core.eventbus.model.EventMessage

/**
 * 分发到后台线程
 */
class BackgroundPoster : Poster<EventMessage<*>> {
    override fun execute(iSubscriber: ISubscriber<*>, event: EventMessage<*>) {
        SDKExecutorService.getInstance().execute {
            // The active flag is read when the task runs, so unsubscribing first drops the queued
            // event.
            if (iSubscriber.active) {
                @Suppress("UNCHECKED_CAST")
                (iSubscriber as ISubscriber<Any?>).onReceive(event.params)
            }
        }
    }
}
