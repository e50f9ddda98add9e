/*
 * Keeps the signed-in user's per-platform binding flags, names and accounts as in-memory strings
 * in one process-wide object, and fills defaults into the SDK settings. Most getters read a fresh
 * value from GlobalLoginDao on every call and store it in a private field, so that field only
 * holds the last value read. The email and phone getters are the exception: they read the DAO only
 * while their stored value is empty. Setters change memory only, except setDmmLoginInfo, which
 * also writes through the DAO. init applies the settings defaults; without a stored context, the
 * context getter falls back to the application proxy.
 */
package com.lanrato.riversdk.global.model

import android.annotation.SuppressLint
import android.content.Context

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.utils.RouterUtils

@SuppressLint("StaticFieldLeak")
object GlobalUserInformation {
    private const val TAG = "GlobalUserInformation"

    /**
     * Set only to an application context or to the proxy's application, which is why the
     * static-field lint warning is suppressed on the object.
     */
    private var appContext: Context? = null
    /**
     * Falls back to the application from RiverSDKApplicationProxy when nothing is stored, and
     * keeps it. It stays null only if that call also returns null.
     */
    private val context: Context?
        get() {
            if (appContext == null) {
                appContext = RiverSDKApplicationProxy.getApplication()
            }
            return appContext
        }

    /**
     * Volatile so that the flag written by init is visible to reInit when it is called on another
     * thread.
     */
    @Volatile
    private var initialized = false

    /**
     * A null context clears the stored context, so the getter falls back to the proxy, and the
     * settings defaults are then resolved without resources.
     */
    fun init(context: Context?) {
        appContext = context?.applicationContext
        getRiverSDKSettings(context)
        initialized = true

    }

    /**
     * Always replaces the stored context. The full init, including the settings defaults, runs
     * only the first time; later calls just swap the context.
     */
    fun reInit(context: Context?) {
        appContext = context?.applicationContext
        if (!initialized) {
            init(context)
        }
    }

    /**
     * Works on the settings object from SDKInformation using the given context, not the stored
     * one. Each empty field is filled from app resources or manifest metadata, and that same
     * object is returned. Fields that already hold a value are left alone, so repeated calls only
     * fill fields that are still empty.
     */
    fun getRiverSDKSettings(context: Context?): RiverSDKSettings {
        val riverSDKSettings = SDKInformation.getInstance().getRiverSDKSettings(context)
        // Falls back to the string array resource. With a null context the list stays null, so
        // this branch runs again on the next call.
        if (riverSDKSettings.thirdLoginList.isNullOrEmpty()) {
            val thirdLoginList = context?.resources?.getStringArray(
                ResourceUtils.getArrayId(
                    context, "g1_sdk_third_login_type_array"
                )
            )?.toMutableList()
            riverSDKSettings.thirdLoginList = thirdLoginList
        }
        // Metadata defaults when the manifest key is absent: "0" here, "1" for the welcome dialog,
        // empty for the tag and "0" for collectPPAction.
        if (StringVerifyUtil.isEmpty(riverSDKSettings.showPreLoginView)) {
            riverSDKSettings.showPreLoginView = SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.ShowPreLoginView", "0")
        }
        if (StringVerifyUtil.isEmpty(riverSDKSettings.showWelcomeDialog)) {
            riverSDKSettings.showWelcomeDialog = SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.WelcomeDialogAlpha", "1")
        }
        // Reads an integer resource and stores its decimal text, so 15 becomes "15". With a null
        // context the field stays empty, so this branch runs again on the next call.
        if (StringVerifyUtil.isEmpty(riverSDKSettings.koreaAgeLevel)) {
            riverSDKSettings.koreaAgeLevel = (context?.resources?.getInteger(
                ResourceUtils.getIntegerId(
                    context, "g1_age_level"
                )
            ))?.toString() ?: ""
        }
        if (StringVerifyUtil.isEmpty(riverSDKSettings.userCenterTag)) {
            riverSDKSettings.userCenterTag = SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.CustomTag", "")
        }
        if (StringVerifyUtil.isEmpty(riverSDKSettings.collectPPAction)) {
            riverSDKSettings.collectPPAction = SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.CollectPPAction", "0")
        }
        return riverSDKSettings
    }

    /**
     * In-memory binding flags held as strings; toBool below treats only "1"
     * as true.
     */
    private var googlePlayBinding: String = ""
    private var facebookBinding: String = ""
    private var twitterBinding: String = ""
    private var lineBinding: String = ""
    private var naverBinding: String = ""
    private var huaweiBinding: String = ""
    private var vkBinding: String = ""
    private var pgsBinding: String = ""
    private var emailBinding: String = ""
    private var thirdBinding: String = ""
    private var phoneBinding: String = ""

    /**
     * Like the binding flags above, the names and accounts below are overwritten on every getter
     * call, so a value from a setter lasts only until the next get.
     */
    private var gpName: String = ""
    private var fbName: String = ""
    private var twName: String = ""
    private var lineName: String = ""
    private var naverName: String = ""
    private var huaweiName: String = ""
    private var vkName: String = ""

    private var gpAccount: String = ""
    private var fbAccount: String = ""
    private var twAccount: String = ""
    private var lineAccount: String = ""
    private var naverAccount: String = ""
    private var huaweiAccount: String = ""
    private var vkAccount: String = ""

    private var displayName: String = ""

    private var dmmGamesId: String = ""
    private var dmmGamesIdSignature: String = ""

    /**
     * Plain in-memory value with no DAO behind it; resetUserInformation does not clear it.
     */
    var area: String = ""
        get() {
            return field
        }
        set(area) {
            field = area
        }

    /**
     * Clears in-memory values only and writes nothing to GlobalLoginDao, so the next getter call
     * reloads whatever the DAO holds. twName and area are not reset here. Clearing emailBinding
     * and phoneBinding makes isBindEmail and isBindPhone reload from the DAO on their next call.
     */
    fun resetUserInformation() {
        googlePlayBinding = ""
        emailBinding = ""
        phoneBinding = ""
        facebookBinding = ""
        twitterBinding = ""
        lineBinding = ""
        naverBinding = ""
        huaweiBinding = ""
        vkBinding = ""
        pgsBinding = ""
        thirdBinding = ""
        gpName = ""
        fbName = ""
        lineName = ""
        naverName = ""
        huaweiName = ""
        vkName = ""
        gpAccount = ""
        fbAccount = ""
        twAccount = ""
        lineAccount = ""
        naverAccount = ""
        huaweiAccount = ""
        vkAccount = ""
        displayName = ""
        dmmGamesId = ""
        dmmGamesIdSignature = ""
    }

    /**
     * Each call reloads from the DAO with the lazily resolved context and stores the result. The
     * other binding, name and account getters follow the same pattern.
     */
    fun isBindGooglePlay(): String {
        googlePlayBinding = GlobalLoginDao.isBindGooglePlay(context)
        return googlePlayBinding
    }

    /**
     * Changes memory only; the next isBindGooglePlay call replaces it with the DAO value.
     */
    fun setBindGooglePlay(googlePlayBinding: String) {
        this.googlePlayBinding = googlePlayBinding
    }

    fun isBindFacebook(): String {
        facebookBinding = GlobalLoginDao.isBindFacebook(context)
        return facebookBinding
    }

    fun setBindFacebook(facebookBinding: String) {
        this.facebookBinding = facebookBinding
    }

    fun isBindTwitter(): String {
        twitterBinding = GlobalLoginDao.isBindTwitter(context)
        return twitterBinding
    }

    fun setBindTwitter(twitterBinding: String) {
        this.twitterBinding = twitterBinding
    }

    fun isBindLine(): String {
        lineBinding = GlobalLoginDao.isBindLine(context)
        return lineBinding
    }

    fun setBindLine(lineBinding: String) {
        this.lineBinding = lineBinding
    }

    fun isBindNaver(): String {
        naverBinding = GlobalLoginDao.isBindNaver(context)
        return naverBinding
    }

    fun setBindNaver(naverBinding: String) {
        this.naverBinding = naverBinding
    }

    fun isBindHuawei(): String {
        huaweiBinding = GlobalLoginDao.isBindHuawei(context)
        return huaweiBinding
    }

    fun setBindHuawei(huaweiBinding: String) {
        this.huaweiBinding = huaweiBinding
    }

    fun isBindVK(): String {
        vkBinding = GlobalLoginDao.isBindVK(context)
        return vkBinding
    }

    fun setBindVK(vkBinding: String) {
        this.vkBinding = vkBinding
    }

    fun isBindPGS(): String {
        pgsBinding = GlobalLoginDao.isBindPGS(context)
        return pgsBinding
    }

    fun setBindPGS(pgsBinding: String) {
        this.pgsBinding = pgsBinding
    }

    /**
     * Reads the stored value first and goes to the DAO only while that value is empty. A value
     * from setBindEmail therefore wins until it is set to empty or null.
     */
    fun isBindEmail(): String {
        if (StringVerifyUtil.isEmpty(emailBinding)) {
            emailBinding = GlobalLoginDao.isBindEmail(context)
        }
        return emailBinding
    }

    /**
     * Null is stored as empty, which makes the next isBindEmail call read the DAO again.
     */
    fun setBindEmail(emailBinding: String?) {
        this.emailBinding = if (emailBinding == null) "" else emailBinding
    }

    fun isBindThird(): String {
        thirdBinding = GlobalLoginDao.isBindThird(context)
        return thirdBinding
    }

    fun setBindThird(bindStatus: String) {
        thirdBinding = bindStatus
    }

    /**
     * Same rule as isBindEmail: the DAO is read only while the stored value is empty.
     */
    fun isBindPhone(): String {
        if (StringVerifyUtil.isEmpty(phoneBinding)) {
            phoneBinding = GlobalLoginDao.isBindPhone(context)
        }
        return phoneBinding
    }

    /**
     * A non-null value is stored as given; null becomes empty, so isBindPhone falls back to the
     * DAO.
     */
    fun setBindPhone(phoneBinding: String?) {
        phoneBinding?.also {
            this.phoneBinding = it
        } ?: let {
            this.phoneBinding = ""
        }
    }

    fun getGpName(): String {
        gpName = GlobalLoginDao.getGPName(context)
        return gpName
    }

    fun setGpName(gpName: String) {
        this.gpName = gpName
    }

    fun getFbName(): String {
        fbName = GlobalLoginDao.getFBName(context)
        return fbName
    }

    fun setFbName(fbName: String) {
        this.fbName = fbName
    }

    fun getTwName(): String {
        twName = GlobalLoginDao.getTWName(context)
        return twName
    }

    fun setTwName(twName: String) {
        this.twName = twName
    }

    fun getLineName(): String {
        lineName = GlobalLoginDao.getLineName(context)
        return lineName
    }

    fun setLineName(lineName: String) {
        this.lineName = lineName
    }

    fun getNaverName(): String {
        naverName = GlobalLoginDao.getNaverName(context)
        return naverName
    }

    fun setNaverName(naverName: String) {
        this.naverName = naverName
    }

    fun getHuaweiName(): String {
        huaweiName = GlobalLoginDao.getHuaweiName(context)
        return huaweiName
    }

    fun setHuaweiName(huaweiName: String) {
        this.huaweiName = huaweiName
    }

    fun getVKName(): String {
        vkName = GlobalLoginDao.getVKName(context)
        return vkName
    }

    fun setVKName(vkName: String) {
        this.vkName = vkName
    }

    fun getGpAccount(): String {
        gpAccount = GlobalLoginDao.getGPAccount(context)
        return gpAccount
    }

    fun setGpAccount(gpAccount: String) {
        this.gpAccount = gpAccount
    }

    fun getFbAccount(): String {
        fbAccount = GlobalLoginDao.getFBAccount(context)
        return fbAccount
    }

    fun setFbAccount(fbAccount: String) {
        this.fbAccount = fbAccount
    }

    fun getTwAccount(): String {
        twAccount = GlobalLoginDao.getTWAccount(context)
        return twAccount
    }

    fun setTwAccount(twAccount: String) {
        this.twAccount = twAccount
    }

    fun getlineAccount(): String {
        lineAccount = GlobalLoginDao.getLineAccount(context)
        return lineAccount
    }

    fun setLineAccount(lineAccount: String) {
        this.lineAccount = lineAccount
    }

    fun getNaverAccount(): String {
        naverAccount = GlobalLoginDao.getNaverAccount(context)
        return naverAccount
    }

    fun setNaverAccount(naverAccount: String) {
        this.naverAccount = naverAccount
    }

    fun getHuaweiAccount(): String {
        huaweiAccount = GlobalLoginDao.getHuaweiAccount(context)
        return huaweiAccount
    }

    fun setHuaweiAccount(huaweiAccount: String) {
        this.huaweiAccount = huaweiAccount
    }

    fun getVKAccount(): String {
        vkAccount = GlobalLoginDao.getVKAccount(context)
        return vkAccount
    }

    fun setVKAccount(vkAccount: String) {
        this.vkAccount = vkAccount
    }

    /**
     * Read fresh from the DAO on each call, like the account getters.
     */
    fun getDisplayName(): String {
        displayName = GlobalLoginDao.getDisplayName(context)
        return displayName
    }

    fun setDisplayName(displayName: String) {
        this.displayName = displayName
    }

    /**
     * Not stored; asks the brand adapter from RouterUtils on every call.
     */
    fun getSkinBrand(): String {
        return RouterUtils.getBrandAdapter().brand
    }

    fun getDmmGamesId(): String {
        dmmGamesId = GlobalLoginDao.getDMMGamesId(context)
        return dmmGamesId
    }

    fun getDmmGamesIdSignature(): String {
        dmmGamesIdSignature = GlobalLoginDao.getDMMGamesIdSignature(context)
        return dmmGamesIdSignature
    }

    /**
     * The only setter here that also writes to the DAO. getDmmGamesId and getDmmGamesIdSignature
     * reread the DAO rather than these fields.
     */
    fun setDmmLoginInfo(dmmGamesId: String, dmmGamesIdSignature: String) {
        this.dmmGamesId = dmmGamesId
        this.dmmGamesIdSignature = dmmGamesIdSignature
        GlobalLoginDao.setDMMLoginInfo(context, dmmGamesId, dmmGamesIdSignature)
    }
}

/**
 * Treats exactly "1" as true; any other text, "true" included, is false.
 */
fun String.toBool() = this == "1"
