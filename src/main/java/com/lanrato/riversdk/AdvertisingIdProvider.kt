/*
 * Looks up the Google advertising ID for the held context, returning an empty string when runTimed
 * yields no result.
 */
package com.lanrato.riversdk

import android.content.Context
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.runner.runTimed

/**
 * Advertising ID provider retrieves Google advertising ID if available.
 */
class AdvertisingIdProvider(
    val context: Context
) {

    fun advertisingId(): String? = runTimed {
        fetchAdvertisingId()
    }.getOrElse { "" }

    private fun fetchAdvertisingId(): String? {
        // Exceptions from CommonUtils are caught here and become null, so they never reach
        // runTimed.
        return try {
            CommonUtils.getGoogleAdvertisingId(context)
        } catch (ignored: Exception) {
            null
        }
    }
}
