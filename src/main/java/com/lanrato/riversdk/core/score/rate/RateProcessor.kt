/*
 * Base class for store-specific rating processors. Both handler overloads return false and
 * onActivityResult does nothing, so subclasses override only what they support. RateProcess names
 * the flow: in-app then store, in-app only, or store only.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri

abstract class RateProcessor {

    enum class RateProcess {
        APP_RATE_WITH_STORE_RATE, //APP端评分结束后引导到StoreRate
        IN_APP_RATE_ONLY,    //只有InAppRate
        IN_STORE_RATE_ONLY,  //只有StoreRate
    }

    open fun handler(activity: Activity, packageName: String, rateProcess: RateProcess): Boolean {
        return false
    }

    open fun handler(activity: Activity, uri: Uri, marketPackageName: String): Boolean {
        return false
    }

    open fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
