/*
 * Single hook through which a dialog reports that it was touched.
 */
package com.lanrato.riversdk.global.view

import android.app.Dialog

interface Callback {
    fun onTouch(dialog: Dialog)
}
