/*
 * Delivers an event to a subscriber on the poster's own thread.
 */
package com.lanrato.riversdk.core.eventbus

interface Poster<E> {

    fun execute(iSubscriber: ISubscriber<*>, event: E)
}
