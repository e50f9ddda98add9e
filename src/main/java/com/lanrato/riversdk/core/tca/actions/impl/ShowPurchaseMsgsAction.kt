/*
 * Collects event names from a string resource and from a Firebase Remote Config JSON value into
 * one shared list. When a tracked event matches that list, it asks the current purchase business
 * to show in-app messages. init and initFromRemoteConfig fill supportedEvents and remoteShowFlag.
 * isActivated needs the Google Play store and a flag of 1. process and showInAppMessages check the
 * context, the list, activation and the event before calling the purchase layer.
 */
package com.lanrato.riversdk.core.tca.actions.impl

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseBusinessImpl
import com.lanrato.riversdk.core.purchase.manager.PurchaseBuinessHolder
import com.lanrato.riversdk.core.tca.actions.BaseRealTimeAction
import com.lanrato.riversdk.core.tca.model.Trigger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.json.JSONObject

/**
 * 展示商店内权益提示。目前只有在 Google Play 和包含在特定事件名时才出发提示。
 */
object ShowPurchaseMsgsAction : BaseRealTimeAction("showPurchaseMsg") {

    private val TAG = "ShowPurchaseMsgsAction"

    private const val REMOTE_CONFIG_KEY = "showInAppMessages"

    /**
     * Only ever appended to, by both sources, so duplicates are kept. contains still matches them.
     */
    private val supportedEvents = mutableListOf<String>()

    /**
     * 是否支持内购后的商店内权益展示功能。 1 是支持，0 是不支持
     */
    private var remoteShowFlag = 0

    /**
     * Splits on commas without trimming: "a,b" adds a and b, while "a, b" stores " b", which will
     * not match "b". An empty string adds nothing.
     */
    private fun addEvents(events: String) {
        if (StringVerifyUtil.isNotEmpty(events)) {
            val arrays = events.split(",")
            if (arrays.isNotEmpty()) {
                supportedEvents.addAll(arrays)
            }
            LogHelper.i(
                TAG,
                "SUPPORT_SHOW_PURCHASE_MSGS_EVENTS size:${supportedEvents.size} events:${
                    supportedEvents.joinToString()
                }"
            )
        }
    }

    override fun getTag(): String {
        return TAG
    }

    override fun init(activity: Context?) {
        // 初始化支持的事件，从资源配置中获取
        val events = ResourceUtils.getString(activity, "SHOW_IN_APP_OFFER_EVENTS") ?: ""
        addEvents(events)
    }

    override fun parseParams(memory: Int, content: JSONObject?, value: Any?) {
    }

    fun initFromRemoteConfig(config: FirebaseRemoteConfig?) {
        // A null config or an empty value returns early and leaves remoteShowFlag as it was.
        val jsonStr = config?.getString(REMOTE_CONFIG_KEY) ?: ""
        LogHelper.i(TAG, "initFromRemoteConfig value:$jsonStr")
        if (StringVerifyUtil.isEmpty(jsonStr)) {
            return
        }
        try {
            // Expected shape is {"code":"1","events":"x,y"}. Invalid JSON, or a code that toInt
            // cannot parse, throws before the assignment. The catch swallows that, so the previous
            // flag is kept.
            val jsonObject = JSONObject(jsonStr)
            val code = jsonObject.optString("code")
            val events = jsonObject.optString("events")
            remoteShowFlag = if (code.isNotEmpty()) code.toInt() else 0
            // A code of "0" sets the flag to 0 and adds no events, which turns off a flag set to 1
            // earlier.
            if (remoteShowFlag == 1) {
                addEvents(events)
            }
        } catch (error: Exception) {
        }
    }

    override fun isActivated(): Boolean {
        var result = false
        // Any store other than Google Play yields false whatever the flag is.
        if (SDKInformation.getInstance().publishStore == PlatformInfo.Platform.GOOGLEPLAY) {
            result = remoteShowFlag == 1
        }
        return result
    }

    override fun process(activity: Context?, trigger: Trigger?) {

        if (!isValidActivity(activity)) {
            return
        }

        if (supportedEvents.isEmpty()) {
            return
        }

        // A null trigger does nothing. showInAppMessages repeats the context and list checks and
        // adds the activation check.
        if (trigger != null) {
            val customTagKey = trigger.eventType
            val eventName = trigger.eventName
            showInAppMessages(activity, customTagKey, eventName)
        }
    }

    fun showInAppMessages(
        activity: Context?,
        eventType: String?,
        eventName: String,
    ) {
        if (!isValidActivity(activity)) {
            return
        }
        if (supportedEvents.isEmpty()) {
            return
        }
        if (!isActivated()) {
            return
        }
        // Example: with supported events "pay_ok", eventName "pay_ok" and eventType "custom", the
        // messages are shown. The same event with a null eventType, or with "custom_sdk_failed",
        // is skipped.
        if (StringVerifyUtil.isNotEmpty(eventName) && supportedEvents.contains(eventName) &&
            (eventType != null && eventType != "custom_sdk_failed")
        ) {
            LogHelper.i(TAG, "match event eventName:${eventName} eventType:$eventType")
            val purchaseBusiness: BasePurchaseBusinessImpl =
                PurchaseBuinessHolder.getBusiness()
            // The purchase layer takes an Activity, so the context, already checked by
            // isValidActivity, is cast here.
            purchaseBusiness.showInAppMessages(activity as Activity)
        }
    }

    override fun getStage(): Int {
        return 2
    }
}
