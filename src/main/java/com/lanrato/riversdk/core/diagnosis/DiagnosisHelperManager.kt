/*
 * Runs one network diagnosis at a time and coordinates work-order log uploads around it. start
 * launches an IO coroutine that writes a header and device details into a shared text buffer. It
 * then passes the same buffer through a chain of traceroute, TCP and ping handlers, writes a
 * footer, prints and clears the buffer, and reports the outcome as a tracking event. Uploads
 * requested while a diagnosis runs are held as one pending task and run after it finishes;
 * otherwise they are sent at once.
 */
package com.lanrato.riversdk.core.diagnosis

import android.app.Activity
import android.content.Context
import android.os.Build
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.diagnosis.net.ping.PingHandler
import com.lanrato.riversdk.core.diagnosis.net.tcp.TcpHandler
import com.lanrato.riversdk.core.diagnosis.net.traceroute.TracerouteHandler
import com.lanrato.riversdk.core.log.LogRequestUtils
import com.lanrato.riversdk.core.log.LogStrategy
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * description: 游戏网络环境诊断工具Manager，诊断期间提交的工单日志会在诊断结束后上报
 */
object DiagnosisHelperManager {
    const val TAG = "DiagnosisHelperManager"

    /**
     * Collects all diagnosis output, including what handlers write through the chain's logInfo;
     * flushLog empties it at the end of each run.
     */
    private val logBuffer: StringBuilder = StringBuilder(256)

    private lateinit var applicationContext: Context

    /**
     * Prevents overlapping runs; start sets it, and it is cleared after a successful run or in the
     * exception handler. It is volatile because it is read on the caller thread and written on the
     * IO thread.
     */
    @Volatile private var isRunning: Boolean = false

    /**
     * Holds at most one deferred upload; a newer request during the same run replaces the older
     * one.
     */
    @Volatile private var pendingUploadTask: UploadTask? = null

    /**
     * Time of the last accepted upload in epoch milliseconds; starting at zero lets the first call
     * through.
     */
    private var lastUploadTime: Long = 0

    /**
     * Deferred upload that sends the prepared work-order result, then empties the pending slot so
     * a later run does not send it again.
     */
    class UploadTask(private val applicationContext: Context,
                     private val handleCreateUploadWorkOrder: InitRequestResult) : Runnable {
        override fun run() {
            LogStrategy.savlageLog(applicationContext, handleCreateUploadWorkOrder)
            pendingUploadTask = null
        }
    }

    /**
     * 获取待检测点
     */
    val diagnoseDomains: List<String>
        get() {
            return HostDRManager.getInstance().diagnoseDomains
        }

    /**
     * 开始诊断网络信息，在IO线程中异步执行
     * @param activity
     */
    fun start(activity: Activity) {
        // The context is stored before the running check, so even an ignored call updates it.
        applicationContext = activity.applicationContext
        if (isRunning) {
            return
        }
        isRunning = true
        // On an uncaught failure the flag is reset so a later start can run, and the failure is
        // reported with its message, or with an empty reason when the message is null.
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            LogHelper.e(TAG, "happen error:" + exception.message)
            exception.printStackTrace()
            flushLog()
            isRunning = false
            //埋点统计失败原因
            reportNetworkCheck(false, exception.message ?: "")
            takePendingUpload()?.run()
        }
        val job = SupervisorJob() + CoroutineName(TAG)
        // This scope is not the one the diagnosis coroutine runs in; it is handed to every handler
        // through the chain.
        val scope = CoroutineScope(job)
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            val start = System.currentTimeMillis()
            runDiagnosis(applicationContext, scope)
            LogHelper.i(TAG, "$TAG pass time:" + (System.currentTimeMillis() - start) + "ms")
            // Runs the upload queued by uploadLogInWorkOrder during this diagnosis, after the log
            // has been flushed and isRunning cleared.
            takePendingUpload()?.run()
        }
    }

    /**
     * 上传日志
     *
     * @param context
     * @param logResult
     */
    fun uploadLogInWorkOrder(context: Context, logResult: JSONObject?) {
        applicationContext = context.applicationContext
        // With a previous upload at 0 ms, a call at 9000 ms is rejected and a call at 10000 ms is
        // accepted; a null result is rejected the same way.
        if (logResult != null && System.currentTimeMillis() - lastUploadTime >= 10000L) {
            lastUploadTime = System.currentTimeMillis()
            synchronized(this) {
            if (isRunning) {
                //正在诊断网络，先暂存，诊断结束后上报
                val result = LogRequestUtils.handleCreateUploadWorkOrder(logResult)
                pendingUploadTask = UploadTask(applicationContext, result)
            } else {
                //未在诊断，直接上报
                LogStrategy.savlageLog(context, LogRequestUtils.handleCreateUploadWorkOrder(logResult))
            }
            }
        } else {
            LogHelper.e(TAG, "logResult is null or upload too frequently")
        }
    }

    /**
     * [isSuccess] 网络诊断结果是否成功
     * 埋点统计发送网络诊断结果
     */
    internal fun reportNetworkCheck(isSuccess: Boolean = false, failReason: String = "") {
        // The payload carries eventValue as success or fail, and event_reason is added only for
        // failures.
        val checkNetResult = HashMap<String, Any>()
        checkNetResult["eventValue"] = if (isSuccess) "success" else "fail"
        //失败的具体原因，便于删选错误信息
        if(!isSuccess){
            checkNetResult["event_reason"] = failReason
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "check_network", checkNetResult)
    }

    private suspend fun runHandlerChain(applicationContext: Context, scope: CoroutineScope) {
        val handlers = ArrayList<IHandlerInterface>().apply {
            add(TracerouteHandler())
            add(TcpHandler())
            add(PingHandler())
        }
        // The chain starts at index 0, so handlers run in the listed order, and each next handler
        // runs only when the current one calls proceed on the chain it receives.
        RealHandlerChain(applicationContext, handlers, 0, scope, logBuffer).proceed()
    }

    private fun flushLog() {
        LogHelper.d(logBuffer.toString())
        // Clearing keeps one run's output out of the next.
        logBuffer.clear()
    }

    private fun takePendingUpload(): UploadTask? = synchronized(this) {
        pendingUploadTask.also { pendingUploadTask = null }
    }

    private fun logDiagnosisEnd() {
        appendLog("============ Diagnosis end ============")
    }

    private fun logEnvironmentInfo(context: Context) {
        appendLog(ResourceUtils.getString(context, "r1_sdk_diagnosis_app_name") + "\t" + SDKInformation.getInstance().packageName)
        appendLog(ResourceUtils.getString(context, "r1_sdk_diagnosis_app_version") + "\t" + SDKInformation.getInstance().packageVersion)
        appendLog(ResourceUtils.getString(context, "r1_sdk_diagnosis_brand_model") + "\t" + Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL)
        appendLog(ResourceUtils.getString(context, "r1_sdk_diagnosis_os_version") + "\t" + SDKInformation.getInstance().osVersion)
        if (NetUtil.hasNetwork(context)) {
            appendLog(ResourceUtils.getString(context, "r1_sdk_diagnosis_is_has_net") + "\t" + ResourceUtils.getString(context, "r1_sdk_diagnosis_has_net"))
        } else {
            appendLog(ResourceUtils.getString(context, "r1_sdk_diagnosis_is_has_net") + "\t" + ResourceUtils.getString(context, "r1_sdk_diagnosis_no_net"))
        }
        //从sdk的接口中获取当前网络状态
        appendLog(ResourceUtils.getString(context, "r1_sdk_diagnosis_current_net") + "\t" + SDKInformation.getInstance().netType)
        appendLog("")
    }

    private fun logDiagnosisStart() {
        appendLog("\n============ Diagnosis start ============")
    }

    /**
     * 开始网络质量判断
     *
     * @param applicationContext
     */
    private suspend fun runDiagnosis(applicationContext: Context, scope: CoroutineScope) {
        logDiagnosisStart()
        //记录本机相关的信息:网络类型，操作系统版本，手机品牌型号
        logEnvironmentInfo(applicationContext)

        runHandlerChain(applicationContext, scope)

        logDiagnosisEnd()
        flushLog()
        // Cleared only after the flush, so a new run starts with an empty buffer.
        isRunning = false
        //埋点统计成功
        reportNetworkCheck(true)
    }

    /**
     * 记录相关的网络质量检测的信息
     * @param log
     */
    private fun appendLog(log: String) {
        logBuffer.append(log).append("\n")
    }


}
