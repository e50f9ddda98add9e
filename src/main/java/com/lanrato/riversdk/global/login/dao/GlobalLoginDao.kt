/*
 * Persists and reads the global login state: the agreement and age-dialog flags, the last login
 * account and password, a saved account list, the display name, the user mode and per-platform
 * binding data. Reads of user type, auto-login flags, last account and password first ask
 * LoginDao. When that yields empty or false, they fall back to a legacy key in
 * LOGIN_SP_STORAGE_NAME, which is removed as soon as it is read. Every write path here encrypts
 * passwords with AESWrapper, and reads decrypt them, so callers hand in and get back plain text.
 * updateUserBindInfo fills GlobalUserInformation in memory and writes the same values as one
 * bundle under the local PREF keys, which the isBind and name getters read back.
 */
package com.lanrato.riversdk.global.login.dao

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.login.dao.LoginDao
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.util.AESWrapper
import com.lanrato.riversdk.global.constant.GlobalSharePreKey
import com.lanrato.riversdk.global.model.GlobalUserInformation
import org.json.JSONObject

/**
 * A single object extending LoginDao, so every caller shares the same keys and the same
 * GlobalUserInformation updates.
 */
object GlobalLoginDao : LoginDao() {

    /**
     * Storage name for the flags this object keeps itself and for the legacy values the fallback
     * getters drain; keys passed to super helpers are addressed without this name.
     */
    private const val LOGIN_SP_STORAGE_NAME = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE"

    /**
     * Read through super.getString rather than from LOGIN_SP_STORAGE_NAME; holds comma-separated
     * "account-encryptedPassword" entries parsed by getAllAccountInfo.
     */
    private const val PREF_ACCOUNTS = "PREF_ACCOUNTS"
    /**
     * PREF_USERNAME, like PREF_USERTYPE below, is only read and then removed from
     * LOGIN_SP_STORAGE_NAME by the fallback getters; nothing in this object writes it there.
     */
    private const val PREF_USERNAME = "PREF_USERNAME"
    /**
     * Used twice: setLastLoginPwd writes the encrypted password under it through super.setString,
     * and getLastLoginPwd drains any legacy copy of the same key from LOGIN_SP_STORAGE_NAME.
     */
    private const val PREF_PWD = "PREF_PWD"
    private const val PREF_USERTYPE = "PREF_USERTYPE"

    /**
     * Both auto-login keys are legacy only: they are read from LOGIN_SP_STORAGE_NAME once and
     * removed, never written here.
     */
    private const val PREF_AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2"
    private const val PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG"
    private const val PREF_FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN"
    private const val PREF_SHOW_AGE_CLASSIFICATION_DIALOG = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG"//是否需要展示年龄填写弹框，1：需要
    private const val PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE"     // 用户是否同意使用协议

    /**
     * The name and account keys below are written by updateUserBindInfo, and by setDisplayName,
     * through the realtime helpers; their getters default to an empty string.
     */
    private const val PREF_DISPLAY_NAME = "PREF_DISPLAY_NAME"           // 游戏昵称
    private const val PREF_FB_NAME = "PREF_FB_NAME"                     // Facebook昵称
    private const val PREF_FB_ACCOUNT = "PREF_FB_ACCOUNT"               // Facebook账号
    private const val PREF_GP_NAME = "PREF_GP_NAME"                     // Google PLay昵称
    private const val PREF_GP_ACCOUNT = "PREF_GP_ACCOUNT"               // Google PLay账号
    private const val PREF_TW_NAME = "PREF_TW_NAME"                     // Twitter昵称
    private const val PREF_TW_ACCOUNT = "PREF_TW_ACCOUNT"               // Twitter账号
    private const val PREF_LINE_NAME = "PREF_LINE_NAME"                 // Line昵称
    private const val PREF_LINE_ACCOUNT = "PREF_LINE_ACCOUNT"           // Line账号
    private const val PREF_NAVER_NAME = "PREF_NAVER_NAME"               // Naver昵称
    private const val PREF_NAVER_ACCOUNT = "PREF_NAVER_ACCOUNT"         // Naver账号
    private const val PREF_HUAWEI_NAME = "PREF_HUAWEI_NAME"             // Huawei昵称
    private const val PREF_HUAWEI_ACCOUNT = "PREF_HUAWEI_ACCOUNT"       // Huawei账号
    private const val PREF_VK_NAME = "PREF_VK_NAME"                     // VK昵称
    private const val PREF_VK_ACCOUNT = "PREF_VK_ACCOUNT"               // VK账号

    /**
     * Binding keys hold string flags, not booleans; their getters default to "0" when nothing has
     * been stored.
     */
    private const val PREF_IS_BIND_FB = "PREF_IS_BIND_FB"               // 是否绑定Facebook
    private const val PREF_IS_BIND_GP = "PREF_IS_BIND_GP"               // 是否绑定Google Play
    private const val PREF_IS_BIND_TW = "PREF_IS_BIND_TW"               // 是否绑定Twitter
    private const val PREF_IS_BIND_LINE = "PREF_IS_BIND_LINE"           // 是否绑定Line
    private const val PREF_IS_BIND_NAVER = "PREF_IS_BIND_NAVER"         // 是否绑定Naver
    private const val PREF_IS_BIND_HUAWEI = "PREF_IS_BIND_HUAWEI"       // 是否绑定Huawei
    private const val PREF_IS_BIND_PGS = "PREF_IS_BIND_PGS"             // 是否绑定PGS
    private const val PREF_IS_BIND_VK = "PREF_IS_BIND_VK"               // 是否绑定VK
    private const val PREF_IS_BIND_EMAIL = "PREF_IS_BIND_EMAIL"         // 是否绑定邮箱
    private const val PREF_EMAIL_NAME = "PREF_EMAIL_NAME"         // 邮箱名称

    private const val PREF_USER_MODE = "PREF_USER_MODE"                 // 用户模式
    private const val PREF_SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE" // 需要显示隐私内容
    const val TAG = "GlobalLoginDao"

    /**
     * 获取用户同意使用协议
     */
    fun getAgreementState(context: Context?): Boolean {
        // Defaults to false, so nothing counts as agreed until setAgreementState stores true.
        return ApplicationPrefUtils.getBoolean(
            context,
            LOGIN_SP_STORAGE_NAME,
            PREF_AGREEMENT_STATE,
            false
        )
    }

    fun setAgreementState(context: Context?, state: Boolean) {
        ApplicationPrefUtils.setBoolean(context, LOGIN_SP_STORAGE_NAME, PREF_AGREEMENT_STATE, state)
    }

    override fun getUserType(context: Context?): String {
        var userType = super.getUserType(context)
        // An empty value from LoginDao means nothing is stored in the current location; only then
        // is the legacy key consulted.
        if (userType.isNotEmpty()) {
            return userType
        }

        //如果没有读取到存储内容，则尝试从旧版本的 SP 文件读取
        if (ApplicationPrefUtils.contains(context, LOGIN_SP_STORAGE_NAME, PREF_USERTYPE)) {
            userType =
                ApplicationPrefUtils.getString(context, LOGIN_SP_STORAGE_NAME, PREF_USERTYPE, "")
            // Removing after the read makes the fallback one-shot: later calls see only what
            // LoginDao holds, for example after updateUserProfileInMemory calls setUserType.
            ApplicationPrefUtils.remove(context, LOGIN_SP_STORAGE_NAME, PREF_USERTYPE)
        }
        return userType
    }

    /**
     * 获取自动登陆flag
     */
    override fun getAutoLoginFlag(context: Context?): Boolean {
        var autoLoginFlag = super.getAutoLoginFlag(context)
        // A stored false cannot be told apart from an unset flag, so the legacy key is checked on
        // every false result until it has been removed.
        if (autoLoginFlag) {
            return true
        }

        if (ApplicationPrefUtils.contains(context, LOGIN_SP_STORAGE_NAME, PREF_AUTO_LOGON_FLAG)) {
            autoLoginFlag = ApplicationPrefUtils.getBoolean(
                context,
                LOGIN_SP_STORAGE_NAME,
                PREF_AUTO_LOGON_FLAG,
                false
            )
            // Removed after reading, so a legacy true is returned once; later calls report false
            // unless setAutoLoginFlag has stored true meanwhile.
            ApplicationPrefUtils.remove(context, LOGIN_SP_STORAGE_NAME, PREF_AUTO_LOGON_FLAG)
        }
        return autoLoginFlag
    }

    /**
     * 获取v2自动登陆flag
     */
    override fun getAutoLoginV2(context: Context?): Boolean {
        var autoLoginV2 = super.getAutoLoginV2(context)
        if (autoLoginV2) {
            return true
        }

        // Same one-shot fallback as getAutoLoginFlag, against the legacy PREF_AUTOLOGIN_V2 key.
        if (ApplicationPrefUtils.contains(context, LOGIN_SP_STORAGE_NAME, PREF_AUTOLOGIN_V2)) {
            autoLoginV2 = ApplicationPrefUtils.getBoolean(
                context,
                LOGIN_SP_STORAGE_NAME,
                PREF_AUTOLOGIN_V2,
                false
            )
            ApplicationPrefUtils.remove(context, LOGIN_SP_STORAGE_NAME, PREF_AUTOLOGIN_V2)
        }
        return autoLoginV2
    }

    override fun getLastLoginAccount(context: Context?): String {
        var lastLoginAccount = super.getLastLoginAccount(context)
        if (lastLoginAccount.isNotEmpty()) {
            return lastLoginAccount
        }

        //如果没有读取到存储内容，则尝试从旧版本的 SP 文件读取
        if (ApplicationPrefUtils.contains(context, LOGIN_SP_STORAGE_NAME, PREF_USERNAME)) {
            lastLoginAccount =
                ApplicationPrefUtils.getString(context, LOGIN_SP_STORAGE_NAME, PREF_USERNAME, "")
            // Drained like the user type: the legacy name is returned this once, and afterwards
            // only a value stored through LoginDao remains.
            ApplicationPrefUtils.remove(context, LOGIN_SP_STORAGE_NAME, PREF_USERNAME)
        }
        return lastLoginAccount
    }

    override fun getLastLoginPwd(context: Context?): String {
        var lastLoginPwd = super.getLastLoginPwd(context)
        // The legacy check runs only when LoginDao returned empty, so a current value always wins
        // over the legacy one.
        if (lastLoginPwd.isEmpty() && ApplicationPrefUtils.contains(
                context,
                LOGIN_SP_STORAGE_NAME,
                PREF_PWD
            )
        ) {
            //如果没有读取到存储内容，则尝试从旧版本的 SP 文件读取
            lastLoginPwd =
                ApplicationPrefUtils.getString(context, LOGIN_SP_STORAGE_NAME, PREF_PWD, "")
            ApplicationPrefUtils.remove(context, LOGIN_SP_STORAGE_NAME, PREF_PWD)
        }

        // 解密
        if (StringVerifyUtil.isNotEmpty(lastLoginPwd)) {
            // Both the current and the legacy value are held encrypted, so both pass through
            // decrypt; an empty result skips decryption and comes back as the empty string.
            lastLoginPwd = AESWrapper.getInstance().decrypt(lastLoginPwd)
        }

        return lastLoginPwd
    }

    /**
     * 读取保存的账号列表，格式为 "账号-加密密码"，以逗号分隔
     */
    override fun getAllAccountInfo(context: Context?): List<UserInfo> {
        val result: MutableList<UserInfo> = ArrayList()
        // Example: "alice-K1,bob-K2" splits on commas into two entries, and each entry splits on
        // "-" into account and ciphertext, giving UserInfo("alice", decrypt("K1")) and
        // UserInfo("bob", decrypt("K2")).
        val accountsStr: String = super.getString(context, PREF_ACCOUNTS, "")
        if (accountsStr.isNotBlank()) {
            val allAccounts = accountsStr.split(",")
            if (allAccounts.isNotEmpty()) {
                // Empty segments, such as one after a trailing comma, are skipped; a blank string
                // skips parsing altogether and yields an empty list.
                allAccounts.filter { it.isNotEmpty() }.forEach {
                    LogHelper.e(TAG, "getAllAccountInfo accounts:$it")
                    // The entry is split at its last "-", so an account name may itself contain
                    // "-"; an entry without any "-" is skipped.
                    val sepIndex = it.lastIndexOf('-')
                    if (sepIndex < 0) return@forEach
                    val accountsArr = listOf(it.substring(0, sepIndex), it.substring(sepIndex + 1))
                    LogHelper.e(TAG, "getAllAccountInfo accountsArr:${accountsArr.joinToString()}")
                    result.add(
                        UserInfo(
                            accountsArr[0],
                            AESWrapper.getInstance().decrypt(accountsArr[1])
                        )
                    )
                }
            }
        }
        // toList returns a new read-only List, so callers cannot change result through it.
        return result.toList()
    }

    /**
     * 添加账号，密码需要加密后再存储
     */
    override fun addAccountInfo(
        context: Context?,
        account: String?,
        pwd: String?
    ) {
        // If either value is empty, nothing is stored and the call returns silently.
        if (StringVerifyUtil.isEmpty(account) || StringVerifyUtil.isEmpty(pwd)) {
            return
        }
        // Encryption happens here, so callers pass plain text; an already encrypted password would
        // be stored encrypted twice.
        val encryptPwd = AESWrapper.getInstance().encrypt(pwd)
        super.addAccountInfo(
            context,
            account,
            encryptPwd
        )
    }

    /**
     * 获取的必要信息持久化到本地
     * @param context
     * @param userType
     * @param data 登录返回的个人信息
     */
    override fun updateUserProfileInApps(context: Context?, userType: UserType?, data: JSONObject?) {
        // LoginDao's handling runs first; the fields below only add to it.
        super.updateUserProfileInApps(context, userType, data)
        if (data?.has("DISPLAY_NAME") == true) {
            val displayName = data.optString("DISPLAY_NAME")
            setDisplayName(context, displayName)
            GlobalUserInformation.setDisplayName(displayName)
        }
        // AREA only goes to GlobalUserInformation; unlike DISPLAY_NAME, nothing here writes it to
        // storage.
        if (data?.has("AREA") == true){
            val area = data.optString("AREA")
            GlobalUserInformation.area = area
        }
    }

    /**
     * 直接持久化到本地
     * @param context
     * @param username
     * @param pwd
     * @param userType
     */
    override fun updateUserProfileInMemory(
        context: Context?,
        username: String?,
        pwd: String?,
        userType: UserType
    ) {
        // Account, password and account-list entries are saved only for NORMAL_TYPE logins with
        // both values present; other user types still record the type and auto-login flag below.
        if (UserType.NORMAL_TYPE == userType) {
            if (StringVerifyUtil.isNotEmpty(username) && StringVerifyUtil.isNotEmpty(pwd)) {
                setLastLoginAccount(context, username)
                // Both setLastLoginPwd and addAccountInfo encrypt the password themselves, so pwd
                // must arrive in plain text.
                setLastLoginPwd(context, pwd)
                addAccountInfo(context, username, pwd)
            }
        }
        setUserType(context, userType)
        // Auto-login is switched on for every login that reaches this method, whatever its type.
        setAutoLoginFlag(context, true)
    }

    fun getMigrateCodeLoginState(context: Context?): Boolean {
        // Defaults to false until setMigrateCodeLoginState stores a value.
        return ApplicationPrefUtils.getBoolean(
            context,
            LOGIN_SP_STORAGE_NAME,
            PREF_FIRST_MIGRATE_CODE_LOGIN,
            false
        )
    }

    fun setMigrateCodeLoginState(context: Context?, state: Boolean) {
        ApplicationPrefUtils.setBoolean(
            context,
            LOGIN_SP_STORAGE_NAME,
            PREF_FIRST_MIGRATE_CODE_LOGIN,
            state
        )
    }

    /**
     * 是否需要展示年龄填写弹框，存储值为1时需要，默认为1
     */
    fun getShowAgeClassificationDialog(context: Context?): Boolean {
        // Example: with no stored value the default 1 gives true; a stored 0 or 2 gives false,
        // since only exactly 1 counts.
        return ApplicationPrefUtils.getInt(
            context,
            LOGIN_SP_STORAGE_NAME,
            PREF_SHOW_AGE_CLASSIFICATION_DIALOG,
            1
        ) == 1
    }

    /**
     *  设置是否需要展示年龄填写弹框，1：需要
     */
    fun setShowAgeClassificationDialog(context: Context?, state: Int) {
        ApplicationPrefUtils.setInt(
            context,
            LOGIN_SP_STORAGE_NAME,
            PREF_SHOW_AGE_CLASSIFICATION_DIALOG,
            state
        )
    }

    /**
     * 设置显示名称
     */
    fun setDisplayName(context: Context?, displayName: String?) {
        // Goes through LoginDao's realtime string helper, matching getDisplayName, rather than
        // LOGIN_SP_STORAGE_NAME.
        super.setRealtimeString(context, PREF_DISPLAY_NAME, displayName)
    }

    /**
     * 获取显示名称
     */
    fun getDisplayName(context: Context?): String {
        // Returns an empty string when no display name has been stored.
        return super.getRealtimeString(context, PREF_DISPLAY_NAME, "")
    }

    /**
     * 设置最后登录密码
     */
    override fun setLastLoginPwd(context: Context?, password: String?) {
        var passwordTmp = password
        // Empty or null passwords are stored unencrypted, as given, and getLastLoginPwd mirrors
        // this by decrypting only non-empty values.
        if (StringVerifyUtil.isNotEmpty(passwordTmp)) {
            passwordTmp = AESWrapper.getInstance().encrypt(passwordTmp)
        }
        super.setString(context, PREF_PWD, passwordTmp)
    }

    /**
     * 获取facebook昵称
     */
    fun getFBName(context: Context?): String {
        // These name and account getters return what updateUserBindInfo last wrote through
        // setRealtimeBundle, or an empty string if nothing was stored.
        return super.getRealtimeString(context, PREF_FB_NAME, "")
    }

    /**
     * 获取facebook账号
     */
    fun getFBAccount(context: Context?): String {
        return super.getRealtimeString(context, PREF_FB_ACCOUNT, "")
    }

    /**
     * 获取google play昵称
     */
    fun getGPName(context: Context?): String {
        return super.getRealtimeString(context, PREF_GP_NAME, "")
    }

    /**
     * 获取google play账号
     */
    fun getGPAccount(context: Context?): String {
        return super.getRealtimeString(context, PREF_GP_ACCOUNT, "")
    }

    /**
     * 获取twitter昵称
     */
    fun getTWName(context: Context?): String {
        return super.getRealtimeString(context, PREF_TW_NAME, "")
    }

    /**
     * 获取twitter账号
     */
    fun getTWAccount(context: Context?): String {
        return super.getRealtimeString(context, PREF_TW_ACCOUNT, "")
    }

    /**
     * 获取line昵称
     */
    fun getLineName(context: Context?): String {
        return super.getRealtimeString(context, PREF_LINE_NAME, "")
    }

    /**
     * 获取line账号
     */
    fun getLineAccount(context: Context?): String {
        return super.getRealtimeString(context, PREF_LINE_ACCOUNT, "")
    }

    /**
     * 获取naver昵称
     */
    fun getNaverName(context: Context?): String {
        return super.getRealtimeString(context, PREF_NAVER_NAME, "")
    }

    /**
     * 获取naver账号
     */
    fun getNaverAccount(context: Context?): String {
        return super.getRealtimeString(context, PREF_NAVER_ACCOUNT, "")
    }

    /**
     * 获取huawei昵称
     */
    fun getHuaweiName(context: Context?): String {
        return super.getRealtimeString(context, PREF_HUAWEI_NAME, "")
    }

    /**
     * 获取huawei账号
     */
    fun getHuaweiAccount(context: Context?): String {
        return super.getRealtimeString(context, PREF_HUAWEI_ACCOUNT, "")
    }

    /**
     * 获取vk昵称
     */
    fun getVKName(context: Context?): String {
        return super.getRealtimeString(context, PREF_VK_NAME, "")
    }

    /**
     * 获取vk账号
     */
    fun getVKAccount(context: Context?): String {
        return super.getRealtimeString(context, PREF_VK_ACCOUNT, "")
    }

    /**
     * 获取邮箱名称
     */
    fun getEmailName(context: Context?): String {
        // Reads RIVERSDK_REALITIME_LOGIN_SP_STORAGE directly through ApplicationPrefUtils instead
        // of getRealtimeString; nothing in this object writes PREF_EMAIL_NAME.
        return ApplicationPrefUtils.getString(context,LoginDao.RIVERSDK_REALITIME_LOGIN_SP_STORAGE,PREF_EMAIL_NAME,"")
    }

    /**
     * 是否绑定facebook
     */
    fun isBindFacebook(context: Context?): String {
        // Bind flags are strings, "0" by default; updateUserBindInfo stores whatever arrived under
        // IS_BIND_FB, including an empty string when that field was missing.
        return super.getRealtimeString(context, PREF_IS_BIND_FB, "0")
    }

    /**
     * 是否绑定google play
     */
    fun isBindGooglePlay(context: Context?): String {
        return super.getRealtimeString(context, PREF_IS_BIND_GP, "0")
    }

    /**
     * 是否绑定twitter
     */
    fun isBindTwitter(context: Context?): String {
        return super.getRealtimeString(context, PREF_IS_BIND_TW, "0")
    }

    /**
     * 是否绑定三方账号
     */
    fun isBindThird(context: Context?): String {
        // The key comes from GlobalSharePreKey and is not written anywhere in this object.
        return super.getRealtimeString(
            context,
            GlobalSharePreKey.PREF_IS_BIND_THIRD,
            "0"
        )
    }

    /**
     * 是否绑定line
     */
    fun isBindLine(context: Context?): String {
        return super.getRealtimeString(context, PREF_IS_BIND_LINE, "0")
    }

    /**
     * 是否绑定naver
     */
    fun isBindNaver(context: Context?): String {
        return super.getRealtimeString(context, PREF_IS_BIND_NAVER, "0")
    }

    /**
     * 是否绑定huawei
     */
    fun isBindHuawei(context: Context?): String {
        return super.getRealtimeString(context, PREF_IS_BIND_HUAWEI, "0")
    }

    /**
     * 是否绑定pgs
     */
    fun isBindPGS(context: Context?): String {
        return super.getRealtimeString(context, PREF_IS_BIND_PGS, "0")
    }

    /**
     * 是否绑定vk
     */
    fun isBindVK(context: Context?): String {
        return super.getRealtimeString(context, PREF_IS_BIND_VK, "0")
    }

    /**
     * 是否绑定邮箱
     */
    fun isBindEmail(context: Context?): String {
        // Like isBindPhone, reads the named storage directly; setBindEmail and updateUserBindInfo
        // both store this key.
        return ApplicationPrefUtils.getString(context,LoginDao.RIVERSDK_REALITIME_LOGIN_SP_STORAGE,PREF_IS_BIND_EMAIL,"0")
    }

    /**
     * 是否绑定手机号
     */
    fun isBindPhone(context: Context?): String {
        return ApplicationPrefUtils.getString(context,LoginDao.RIVERSDK_REALITIME_LOGIN_SP_STORAGE,GlobalSharePreKey.PREF_IS_BIND_PHONE,"0")
    }

    /**
     * 设置邮箱绑定状态
     */
    fun setBindEmail(context: Context?, bindStatus: String?){
        // A null status is stored as an empty string, which then reads back as empty rather than
        // the "0" default.
        ApplicationPrefUtils.setString(context,LoginDao.RIVERSDK_REALITIME_LOGIN_SP_STORAGE,PREF_IS_BIND_EMAIL,bindStatus ?: "")
    }

    /**
     * 设置手机号绑定状态
     */
    fun setBindPhone(context: Context?, bindStatus: String?){
        ApplicationPrefUtils.setString(context,LoginDao.RIVERSDK_REALITIME_LOGIN_SP_STORAGE,GlobalSharePreKey.PREF_IS_BIND_PHONE,bindStatus)
    }

    /**
     * 更新用户绑定数据，写入内存并持久化到本地
     *
     * @param context
     * @param type
     * @param dataObject
     */
    fun updateUserBindInfo(context: Context?, type: UserType, dataObject: JSONObject?) {
        // A null response leaves both memory and storage untouched.
        if (dataObject == null) {
            return
        }

        // optString yields an empty string for a missing key, so a response that lacks a field
        // clears that field in memory and in storage instead of keeping the old value.
        val isBindGooglePlay = dataObject.optString("IS_BIND_GP")
        val gpName = dataObject.optString("GP_NAME")
        val gpAccount = dataObject.optString("GP_ACCOUNT")
        val isBindFacebook = dataObject.optString("IS_BIND_FB")
        val fbName = dataObject.optString("FB_NAME")
        val fbAccount = dataObject.optString("FB_ACCOUNT")
        val isBindTwitter = dataObject.optString("IS_BIND_TW")
        val twName = dataObject.optString("TW_NAME")
        val twAccount = dataObject.optString("TW_ACCOUNT")
        val isBindLine = dataObject.optString("IS_BIND_LINE")
        val lineName = dataObject.optString("LINE_NAME")
        val lineAccount = dataObject.optString("LINE_ACCOUNT")
        val isBindNaver = dataObject.optString("IS_BIND_NAVER")
        val naverName = dataObject.optString("NAVER_NAME")
        val naverAccount = dataObject.optString("NAVER_ACCOUNT")
        // JSON and local key names differ here: IS_BIND_HW is stored under PREF_IS_BIND_HUAWEI,
        // which isBindHuawei reads.
        val isBindHuawei = dataObject.optString("IS_BIND_HW")
        val huaweiName = dataObject.optString("HUAWEI_NAME")
        val huaweiAccount = dataObject.optString("HUAWEI_ACCOUNT")
        val isBindPGS = dataObject.optString("IS_BIND_PGS")
        val isBindVK = dataObject.optString("IS_BIND_VK")
        val vkName = dataObject.optString("VK_NAME")
        val vkAccount = dataObject.optString("VK_ACCOUNT")
        val isBindEmail = dataObject.optString("IS_BIND_EMAIL")
        val isBindPhone = dataObject.optString("IS_BIND_PHONE")

        // Memory is updated before storage, so GlobalUserInformation already holds the new values
        // by the time the bundle is written.
        GlobalUserInformation.setBindGooglePlay(isBindGooglePlay)
        GlobalUserInformation.setGpName(gpName)
        GlobalUserInformation.setGpAccount(gpAccount)
        GlobalUserInformation.setBindFacebook(isBindFacebook)
        GlobalUserInformation.setFbName(fbName)
        GlobalUserInformation.setFbAccount(fbAccount)
        GlobalUserInformation.setBindTwitter(isBindTwitter)
        GlobalUserInformation.setTwName(twName)
        GlobalUserInformation.setTwAccount(twAccount)
        GlobalUserInformation.setBindLine(isBindLine)
        GlobalUserInformation.setLineName(lineName)
        GlobalUserInformation.setLineAccount(lineAccount)
        GlobalUserInformation.setBindNaver(isBindNaver)
        GlobalUserInformation.setNaverName(naverName)
        GlobalUserInformation.setNaverAccount(naverAccount)
        GlobalUserInformation.setBindHuawei(isBindHuawei)
        GlobalUserInformation.setHuaweiName(huaweiName)
        GlobalUserInformation.setHuaweiAccount(huaweiAccount)
        GlobalUserInformation.setBindPGS(isBindPGS)
        GlobalUserInformation.setBindVK(isBindVK)
        GlobalUserInformation.setVKName(vkName)
        GlobalUserInformation.setVKAccount(vkAccount)
        GlobalUserInformation.setBindEmail(isBindEmail)
        GlobalUserInformation.setBindPhone(isBindPhone)

        // 持久化到Bundle中，使用本地的key
        val bundle = Bundle(32)
        // Bundle keys are the local PREF constants the getters read, so renaming one means
        // changing both places; 32 is only the initial capacity, and 24 entries are written.
        bundle.putString(PREF_IS_BIND_GP, isBindGooglePlay)
        bundle.putString(PREF_GP_NAME, gpName)
        bundle.putString(PREF_GP_ACCOUNT, gpAccount)
        bundle.putString(PREF_IS_BIND_FB, isBindFacebook)
        bundle.putString(PREF_FB_NAME, fbName)
        bundle.putString(PREF_FB_ACCOUNT, fbAccount)
        bundle.putString(PREF_IS_BIND_TW, isBindTwitter)
        bundle.putString(PREF_TW_NAME, twName)
        bundle.putString(PREF_TW_ACCOUNT, twAccount)
        bundle.putString(PREF_IS_BIND_LINE, isBindLine)
        bundle.putString(PREF_LINE_NAME, lineName)
        bundle.putString(PREF_LINE_ACCOUNT, lineAccount)
        bundle.putString(PREF_IS_BIND_NAVER, isBindNaver)
        bundle.putString(PREF_NAVER_NAME, naverName)
        bundle.putString(PREF_NAVER_ACCOUNT, naverAccount)
        bundle.putString(PREF_IS_BIND_HUAWEI, isBindHuawei)
        bundle.putString(PREF_HUAWEI_NAME, huaweiName)
        bundle.putString(PREF_HUAWEI_ACCOUNT, huaweiAccount)
        bundle.putString(PREF_IS_BIND_VK, isBindVK)
        bundle.putString(PREF_VK_NAME, vkName)
        bundle.putString(PREF_VK_ACCOUNT, vkAccount)
        bundle.putString(PREF_IS_BIND_EMAIL, isBindEmail)
        bundle.putString(GlobalSharePreKey.PREF_IS_BIND_PHONE, isBindPhone)
        bundle.putString(PREF_IS_BIND_PGS, isBindPGS)

        // One bundle carries all binding fields to LoginDao's realtime storage in a single call.
        super.setRealtimeBundle(context, bundle)
    }

    /**
     * 获取用户模式
     */
    fun getUserMode(context: Context?): String {
        // Defaults to "2" when no mode has been stored.
        return ApplicationPrefUtils.getString(
            context,
            LOGIN_SP_STORAGE_NAME,
            PREF_USER_MODE,
            "2"
        )
    }

    fun setUserMode(context: Context?, userMode: String?) {
        ApplicationPrefUtils.setString(context, LOGIN_SP_STORAGE_NAME, PREF_USER_MODE, userMode)
    }

    /**
     * 获取是否显示隐私规则
     */
    fun getShowPrivacyRule(context: Context?): Int {
        // This overload takes no storage name, unlike the other flags here, so the value is kept
        // apart from LOGIN_SP_STORAGE_NAME; it defaults to 0.
        return ApplicationPrefUtils.getInt(context, PREF_SHOW_PRIVACY_RULE, 0)
    }

    /**
     * 设置是否显示隐私规则
     */
    fun setShowPrivacyRule(context: Context?, rule: Int) {
        // Writes through the same overload without a storage name that getShowPrivacyRule reads.
        ApplicationPrefUtils.setInt(context, PREF_SHOW_PRIVACY_RULE, rule)
    }

}
