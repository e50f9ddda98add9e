package com.lanrato.riversdk.core.eventbus.model

/**
 * 事件对象，包含 事件类型eventType，事件参数params
 *
 */
open class EventMessage<T>(val eventType: Any, val params: T)
