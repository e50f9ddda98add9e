/*
 * Reuses the GoogleUnitedHandler processing unchanged, since onProcess only forwards the possibly
 * null callback parameters to the parent.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode

import com.lanrato.riversdk.core.callback.processer.CallbackEvent

class AmazonStoreUnitedHandler : GoogleUnitedHandler() {
    override fun onProcess(callbackParams: CallbackEvent.CallbackParams?): Boolean {
        return super.onProcess(callbackParams)
    }

}
