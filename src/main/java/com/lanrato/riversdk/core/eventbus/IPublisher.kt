/*
 * Publisher side of the SDK event bus: subscribers register and unregister, and posted events of
 * type E reach the subscribers of their event type. T is the type of the data the subscribers
 * receive.
 */
package com.lanrato.riversdk.core.eventbus

interface IPublisher<T, E> {

    fun subscribe(subscriber: ISubscriber<*>)

    fun unsubscribe(subscriber: ISubscriber<*>)

    fun post(event: E)
}
