/*
 * Runs a fixed set of push-readiness checks (network, notification permission, notification
 * setting, Google Play services, battery optimization and push token) and can walk the user
 * through fixing a failed one. fcmDetection runs each check in FcmCheck.stringToFcmCheckMap
 * through dispatchCheck. Each check returns a Success or an Error, and an Error carries an isGuide
 * flag. The results become DetectEntity items. handleGuide maps an operate-type string to a check,
 * stores the caller's SDKCallback under that check's type string, and then starts the matching fix
 * on the main thread. The callbacks map is the shared state: fix results are delivered by looking
 * the callback up again by the same type string, so registration must come before the fix runs.
 */
package com.lanrato.riversdk.core.firebase.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.firebase.FirebaseCallback
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao
import com.lanrato.riversdk.core.firebase.model.DetectEntity
import com.lanrato.riversdk.core.firebase.model.FcmCheck
import com.lanrato.riversdk.core.firebase.model.FcmCheckResult
import com.lanrato.riversdk.core.firebase.model.toDescription
import com.lanrato.riversdk.core.firebase.model.toDetectEntity
import com.lanrato.riversdk.core.firebase.model.toName
import com.lanrato.riversdk.core.firebase.model.toType
import com.lanrato.riversdk.core.util.NotificationUtil
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Push detection extension tools
 */
object FcmExt {

    private val TAG = "FcmExt"
    /**
     * Keyed by FcmCheck.toType(). A second registration for the same type replaces the earlier
     * callback, so only the latest handleGuide caller for a check receives its result.
     */
    private val callbacks = mutableMapOf<String, SDKCallback>()

    /**
     * Passed to ActivityCompat.requestPermissions, so the activity's onRequestPermissionsResult
     * receives the notification permission outcome under this code.
     */
    const val NOTIFICATION_REQUEST_CODE = 1001

    /**
     * Runs every check synchronously on the calling thread, in map iteration order. Failed checks
     * are logged but still added, so the list always holds one entry per map entry, and an empty
     * map gives an empty list. The push check here reads only the stored token and never fetches
     * one.
     */
    fun fcmDetection(activity: Activity): List<DetectEntity> {
        // 暂时是检测所有的项
        val list = mutableListOf<DetectEntity>()
        for (entry in FcmCheck.getStringToFcmCheckMap()) {
            val result = dispatchCheck(entry.value, activity)
            if (result is FcmCheckResult.Error) {
                LogHelper.e(TAG, "FCM check failed: ${result.description} isGuide: ${result.isGuide}")
            }
            list.add(result.toDetectEntity())
        }

        return list
    }

    /**
     * The when is an expression with no else, so it must cover every FcmCheck subtype. A new
     * subtype will not compile until a branch is added here.
     */
    private fun dispatchCheck(check: FcmCheck, activity: Activity): FcmCheckResult {
        return when (check) {
            is FcmCheck.Network -> checkNetwork(check, activity)
            is FcmCheck.NotificationPermissions -> checkNotificationPermission(check, activity)
            is FcmCheck.NotificationBarOpen -> checkNotificationOpened(check, activity)
            is FcmCheck.GmsSupport -> checkGmsSupport(check, activity)
            is FcmCheck.BatteryOptimization -> activity.isIgnoringBatteryOptimization(check)
            is FcmCheck.PushServiceConnection -> checkPushServiceConnection(check, activity)
        }
    }

    /**
     * Returns null when handleGuide has never registered a callback for this type string.
     */
    fun getCallBack(operateType: String): SDKCallback? {
        return callbacks[operateType]
    }

    /**
     * A fresh MainScope runs the work on the main dispatcher, which lets the suspend fix code be
     * called from this non-suspend entry point. If the string maps to no check, nothing is stored
     * and nothing runs.
     */
    fun handleGuide(operateType: String, activity: Activity, sdkCallback: SDKCallback) {
        MainScope().launch {
            val fcmCheck = FcmCheck.getFcmCheckFromString(operateType)
            fcmCheck?.let {
                registerCallback(it, sdkCallback)
                handleFcmCheckError(it, activity)
            }
        }
    }

    /**
     * Only the permission and push-reconnect branches report back through the stored callback,
     * with 1 for fixed and 0 for not fixed. The two settings branches open a screen and report
     * nothing. Network and GmsSupport fall to else and have no fix.
     */
    private suspend fun handleFcmCheckError(check: FcmCheck, activity: Activity) {
        when (check) {
            FcmCheck.NotificationPermissions -> {
                // Below API 33, POST_NOTIFICATIONS is not a runtime permission. Nothing is
                // requested there, and the callback is not invoked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS,
                        NOTIFICATION_REQUEST_CODE,
                        object : PermissionCallback {
                            override fun onPermissionGranted() {
                                getCallBack(check.toType())?.onResult(1, null)
                            }

                            override fun onPermissionDenied() {
                                getCallBack(check.toType())?.onResult(0, null)
                            }
                        }
                    )
                }
            }

            FcmCheck.NotificationBarOpen -> {
                // 打开 通知栏 设置
                NotificationUtil.openNotificationSettins(activity)
            }

            FcmCheck.BatteryOptimization -> {
                // 打开‌ 允许应用在后台运行 设置
                activity.openBatteryOptimizationList()
            }

            FcmCheck.PushServiceConnection -> {
                // 重连Push连接
                val pushIsConnected = reconnectPushServiceConnection(
                    check,
                    activity
                )
                getCallBack(check.toType())?.onResult(
                    if (pushIsConnected) 1 else 0,
                    null
                )
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * Turns the fetched token into a boolean. A failed fetch resumes with an empty string, so it
     * yields false.
     */
    private suspend fun reconnectPushServiceConnection(
        check: FcmCheck,
        context: Context
    ): Boolean {
        // 等待协程完成并返回 true 或 false
        return withContext(Dispatchers.IO) {
            getFirebaseToken(check, context).isNotEmpty()
        }
    }

    /**
     * isGuide is false because there is no settings screen this object can open to fix
     * connectivity.
     */
    private fun checkNetwork(check: FcmCheck, context: Context): FcmCheckResult {
        return if (!NetUtil.hasNetwork(context)) {
            FcmCheckResult.Error(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context),
                isGuide = false
            )
        } else {
            FcmCheckResult.Success(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context)
            )
        }
    }

    /**
     * doNext runs before the result is built, whatever the outcome. dispatchCheck never supplies
     * one, so it defaults to null.
     */
    private fun checkNotificationOpened(
        check: FcmCheck,
        context: Context,
        doNext: (() -> Unit)? = null
    ): FcmCheckResult {
        val notificationOpen = NotificationUtil.isNotificationOpened(context.applicationContext)
        LogHelper.e(TAG, "isNotificationOpened:$notificationOpen")
        doNext?.invoke()
        return if (notificationOpen) {
            FcmCheckResult.Success(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context)
            )
        } else {
            FcmCheckResult.Error(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context),
                isGuide = true
            )
        }
    }

    /**
     * Before API 33, notification posting needs no runtime grant, so the check reports Success
     * without querying anything.
     */
    private fun checkNotificationPermission(check: FcmCheck, context: Context): FcmCheckResult {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationsPermissionEnable = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            LogHelper.e(TAG, "checkNotificationPermission:$notificationsPermissionEnable")
            if (notificationsPermissionEnable) {
                FcmCheckResult.Success(
                    check = check,
                    name = check.toName(context),
                    description = check.toDescription(context)
                )
            } else {
                FcmCheckResult.Error(
                    check = check,
                    name = check.toName(context),
                    description = check.toDescription(context),
                    isGuide = true
                )
            }
        } else {
            FcmCheckResult.Success(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context)
            )
        }
    }

    /**
     * Null and empty are both treated as no token. That Error is guidable because the
     * PushServiceConnection fix fetches a fresh token.
     */
    private fun checkPushServiceConnection(check: FcmCheck, context: Context): FcmCheckResult {
        val firebaseToken = FirebaseDao.getInstance().getFirebaseToken(context)
        return if (firebaseToken.isNullOrEmpty()) {
            FcmCheckResult.Error(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context),
                isGuide = true
            )
        } else {
            FcmCheckResult.Success(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context)
            )
        }
    }

    /**
     * isGuide is false since this code offers no way to install or repair Google Play services.
     */
    private fun checkGmsSupport(check: FcmCheck, context: Context): FcmCheckResult {
        val supportGms = isGmsSupport(context)
        LogHelper.e(TAG, "isGmsSupport:$supportGms")
        return if (supportGms) {
            FcmCheckResult.Success(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context)
            )
        } else {
            FcmCheckResult.Error(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context),
                isGuide = false
            )
        }
    }

    /**
     * Before API 23 there is no battery-optimization allowlist, so the app counts as not optimized
     * and the check passes. doNext runs only when the app is still subject to optimization.
     */
    private fun Context.isIgnoringBatteryOptimization(
        check: FcmCheck,
        doNext: (() -> Unit)? = null
    ): FcmCheckResult {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        val appNotInBatteryOptimizationList =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pm.isIgnoringBatteryOptimizations(
                packageName
            ) else true
        LogHelper.d(TAG, "appNotInBatteryOptimizationList:$appNotInBatteryOptimizationList")
        if (!appNotInBatteryOptimizationList) {
            doNext?.invoke()
        }
        return if (appNotInBatteryOptimizationList) {
            FcmCheckResult.Success(
                check = check,
                name = check.toName(this),
                description = check.toDescription(this)
            )
        } else {
            FcmCheckResult.Error(
                check = check,
                name = check.toName(this),
                description = check.toDescription(this),
                isGuide = true
            )
        }
    }

    /**
     * Opens the system list of battery-optimization settings rather than a per-app prompt. Below
     * API 23 it does nothing.
     */
    private fun Context.openBatteryOptimizationList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent()
            intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
            startActivity(intent)
        }
    }

    /**
     * check GMS service is support
     */
    private fun isGmsSupport(context: Context): Boolean {
        val availability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        // Any status other than ConnectionResult.SUCCESS counts as unsupported, including states
        // the user could resolve such as an update being required.
        val status = availability.isGooglePlayServicesAvailable(context)
        return status == ConnectionResult.SUCCESS
    }

    /**
     * 请求权限
     */
    private fun requestPermission(
        activity: Activity,
        permission: String,
        requestCode: Int,
        callback: PermissionCallback
    ) {
        // When the permission is missing, this only shows the system dialog, and the answer
        // arrives in the activity's onRequestPermissionsResult rather than here. The callback is
        // called directly only when the permission is already granted.
        if (ContextCompat.checkSelfPermission(
                activity,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(permission),
                requestCode
            )
        } else {
            callback.onPermissionGranted()
        }
    }

    /**
     * Stores the callback under the same key that getCallBack uses later, so the fix result
     * reaches this caller.
     */
    private fun registerCallback(check: FcmCheck, sdkCallback: SDKCallback) {
        val type = check.toType()
        callbacks[type] = sdkCallback
    }

    /**
     * 从Push SDK中获取token
     */
    private suspend fun getFirebaseToken(check: FcmCheck, context: Context): String {
        // Bridges the callback-style token request into a suspend function. Exactly one of the two
        // callbacks resumes the continuation, with either the token or an empty string.
        return suspendCancellableCoroutine { continuation ->
            FirebaseWrapper.getInstance().getInstanceId(
                context,
                object : FirebaseCallback<String> {
                    override fun onSuccess(token: String) {
                        LogHelper.d(TAG, "Firebase token=$token")
                        // A successful fetch also posts the token on the event bus as
                        // UPLOAD_FIREBASE_TOKEN, with code 1, so listeners of that event receive
                        // the new token.
                        val eventMessage = EventMessage(
                            "UPLOAD_FIREBASE_TOKEN",
                            SDKEvent(
                                1,
                                "upload firebaseToken",
                                mapOf("firebaseToken" to token)
                            )
                        )
                        RiverEventBus.post(
                            eventMessage
                        )
                        continuation.resume(token)
                    }

                    override fun onFailed(resultCode: Int, msg: String) {
                        LogHelper.d(TAG, "getFirebaseToken false")
                        // Failure resumes with an empty string instead of throwing, so callers
                        // treat it as not connected without handling exceptions.
                        continuation.resume("")
                    }
                }
            )
        }
    }
}

/**
 * 权限回调
 */
interface PermissionCallback {
    /**
     * Called when the requested permission is held, including when it was already granted before
     * the request.
     */
    fun onPermissionGranted()
    fun onPermissionDenied()
}
