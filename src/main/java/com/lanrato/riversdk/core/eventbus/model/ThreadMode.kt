/*
 * Thread on which a subscriber receives its events: the posting thread, the main thread, or a
 * background thread.
 */
package com.lanrato.riversdk.core.eventbus.model

enum class ThreadMode {
    POSTING,
    MAIN,
    BACKGROUND
}
