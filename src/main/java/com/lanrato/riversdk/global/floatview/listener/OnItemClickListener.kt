/*
 * Callback for a tapped list row, giving its view, entry and position.
 */
package com.lanrato.riversdk.global.floatview.listener

import android.view.View

interface OnItemClickListener<T: Any> {
    fun onItemClick(view: View, bean: T,position: Int)
}
