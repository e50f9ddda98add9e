/*
 * Runs the remaining SDK startup work at background thread priority. This covers the web view pool
 * and interceptor, the purchase history check, the login cache, the datastore and resupply
 * plugins, monitoring and operation reports, the network and job pools, TCA triggers, social
 * sharing, Firebase consent and the common dialog. Each step calls another manager with the
 * context and sdkApi given to BaseInitTask. Some steps pass one object's output to another: the
 * DMA status goes to Firebase consent mode, and the UI adapter's dialog goes to
 * CommonDialogManager. Only the final device-environment and licensing block is wrapped in
 * try/catch. Its failures are logged as warnings, while an exception from any earlier step leaves
 * execute.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import android.os.Process

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.datastore.DatastorePlugin
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.jobservice.RiverJobManager
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction
import com.lanrato.riversdk.core.util.ErrorMsgHandler
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.biz.GlobalDatastoreUtils
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.share.GlobalSocialShareManager
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask
import com.lanrato.riversdk.global.tca.GlobalTCACoreManager
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.global.webview.GlobalWebViewInterceptor
import com.lanrato.riversdk.global.webview.view.GlobalSDKWebView

class OtherInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask("OtherInitTask", context, sdkApi, 1, false) {

    companion object {
        private const val logTag = "OtherInitTask"
    }

    /**
     * Android's background priority is passed to setThreadPriority at construction, before execute
     * can run.
     */
    init {
        setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
    }

    override fun execute() {
        WebViewPool.getInstance().setWebViewClass(GlobalSDKWebView::class.java)
        // check purchase history
        sdkApi.getPurchaseBusiness().checkPurchaseHistory(context, null)
        sdkApi.initWebInterceptor(
            context,
            "global",
            GlobalWebViewInterceptor::class.java
        )
        // init login cache
        LoginCacheManager.initialize(context)
        // init datastore
        DatastorePlugin.getInstance().init(context, GlobalDatastoreUtils())
        ResupplyPlugin.getInstance().init(context)

        // Abnormal billing status pop-up window switch
        ErrorMsgHandler.hideErrorDialog(
            SDKInformation.getInstance()
                .getRiverSDKSettings(context).showBillingErrorDialog == "0"
        )
        // Ignore the welcome dialog when reporting SDK pop-ups
        val ioSet = HashSet<String>()
        // The fully qualified class name is stored, so the ignore list matches WelcomeDialog by
        // name.
        ioSet.add(WelcomeDialog::class.java.name)
        RiverDataMonitor.getInstance().addIgnoreUIShowList(ioSet)
        // Report all operation records performed on the WebView such as save image, file download, etc.
        WebOperationTrackManager.getInstance().reportExistedOperations()
        // init network task pool
        NetTaskPoolExecutor.init(context)
        // init job manager
        RiverJobManager.getInstance().init(context)
        // update tca SDK start trigger
        GlobalTCACoreManager.updateTriggers(context, 1, null, null)
        //init show purchase msg action
        ShowPurchaseMsgsAction.init(context)
        // init social share manager
        GlobalSocialShareManager.initSocial()
        // check env report task
        GlobalEnvReportTask().checkReportTask(context)
        // set DMA status for track plugin private data
        val dmaStatus = UserInformation.getInstance().getDMAStatus()
        // The DMA status read from UserInformation just above is what sets Firebase consent mode.
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, dmaStatus)
        // set common dialog
        CommonDialogManager.setCommonDialog(RouterUtils.getUIAdapter().getCommonDialog())

        // init device environment detector
        try {
            // This uses the current activity and the google_api_key string resource. Anything it
            // throws is caught below, so the licensing check is skipped as well.
            DeviceEnviromentDetector.requestSafetyNetAttestationResult(
                RiverSDKApplicationProxy.getCurrentActivity(),
                ResourceUtils.getString(context, "google_api_key")
            )
            // The check is a case-sensitive substring test: "com.x.amazon" skips the licensing
            // check, but "com.x.Amazon" still runs it.
            val packageName = context.packageName
            //skip licensing check for Amazon builds
            if (!packageName.contains("amazon")) PlayLicensingChecker.getInstance(context)
                .checkAccess()
        } catch (e: Exception) {
            // Two warnings are logged, a fixed message followed by the exception itself.
            LogHelper.w(logTag, "DeviceEnvironmentDetector or PlayLicensingChecker init failed")
            LogHelper.w(logTag, e)
        }
    }
}
