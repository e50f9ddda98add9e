/*
 * Init task, priority 3 and runOnUiThread true, that sets up networking. The steps run in order:
 * store the context in SDKInformation, set up the host domain manager, then start network state
 * and DNS. Last, it registers a DNS listener for host changes. The DNS manager is started before
 * its listener is added.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.core.igniter.Task
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetworkStateManager
import com.lanrato.riversdk.core.net.dns.DNSManager
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import com.lanrato.riversdk.global.net.host.GlobalDomainManager

/*
* description: domain 初始化
*/
class HostInitTask(applicationContext: Context) : Task("HostInitTask", Task.TaskPriority.MAX, true) {
    companion object {
        const val TAG = "HostInitTask"
    }

    private val context: Context = applicationContext
    override fun execute() {
        //save param context
        SDKInformation.getInstance().setContext(context)
        initDomain()
        NetworkStateManager.getInstance().init(context)
        DNSManager.getInstance().init(context)

        HostDRManager.getInstance().registerHostChangeListener(DNSManager.DNSDomainChangeListener())
    }

    /**
     * The isInit check means a repeat call does nothing, so this is safe to call again. When it
     * runs, it reads the brand TLD and SLD from the river settings and passes them with a new
     * GlobalDomainManager.
     */
    fun initDomain(){
        if (!HostDRManager.getInstance().isInit()) {
            val brandTLD = SDKInformation.getInstance().getRiverSDKSettings(context).brandTLD
            val brandSLD = SDKInformation.getInstance().getRiverSDKSettings(context).brandSLD
            HostDRManager.getInstance().init(context, GlobalDomainManager(), brandSLD, brandTLD)
        }
    }
}
