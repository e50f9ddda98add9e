/*
 * Runs the SDK start-up when the host app is created: base setup first, then debug setup tagged
 * with TAG, then the host init task, then the data monitor.
 */
package com.lanrato.riversdk.global

import android.content.Context
import com.lanrato.riversdk.core.api.BaseApplication
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.dereflection.annotation.Instance
import com.lanrato.riversdk.global.init.HostInitTask
import com.lanrato.riversdk.global.monitor.TrackEventHandlerProxy

@Instance
class GlobalSDKApplication : BaseApplication() {

    companion object {
        private const val TAG = "RiverSDK_GLOBAL"
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)

        initDebug(context, TAG)

        HostInitTask(context).execute()
        // Monitor events go through a TrackEventHandlerProxy handler.
        RiverDataMonitor.getInstance().init(context, TrackEventHandlerProxy())
    }

}
