/*
 * Holds one process-wide cache of the current user's login, role, locale, deep-link,
 * pre-registration and DMA state, backed by LoginDao and PurchaseDao for storage. Each getter
 * returns the in-memory field unless it still holds its "not loaded" sentinel: an empty string,
 * -1, 0, -99 or null. In that case it reads the value once from a DAO and keeps it. Some setters
 * write through to a DAO, while others (tokens, user id, account, role and server) change memory
 * only. Those memory-only values come back from storage only while the field is empty. init should
 * run first; otherwise getContext falls back to RiverSDKApplicationProxy's context.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.penink.SDKFingerprintMgr;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

public class UserInformation {
    public static final String TAG = "UserInformation";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object
     * to another thread.
     */
    private static volatile UserInformation instance;
    /**
     * A zero-length array used only as the monitor for creating the instance.
     */
    private static byte[] lock = new byte[0];

    private boolean isInit = false;
    private Context context;

    // user info
    private UserType userType = null;
    /**
     * Tri-state: -1 means not yet loaded from LoginDao, 1 means logged in, 0 means not logged in.
     */
    private int loginStatus = -1;
    private String userId = "";
    private String gameToken = "";
    private String loginToken = "";
    private String loginTimeStamp = "";
    /**
     * Same tri-state as loginStatus: -1 triggers a LoginDao read in isBind.
     */
    private int isBind = -1; //该账号是否绑定其他账号
    private String bingingUser = ""; //绑定的信息
    private String loginAccount = "";
    // role info
    private String serverId = "";
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";
    // language locale
    private String appLanguage = "";
    /**
     * 0 doubles as "not loaded", so a stored locale of 0 is re-read from LoginDao on every
     * getAppLocale call.
     */
    private int appLocale = 0;
    // thirdPlatform info
    private String thirdPlatform = "";
    // first run info
    private int firstRunFlag = -1;
    private int deeplinkFlag = -1;
    private String deepLinkURL = "";
    /**
     * -99 marks the orientation as not loaded; any other value, including a stored one, is kept as
     * is.
     */
    private int screenOrientation = -99;
    // 预注册相关
    private StorePurchaseData preStorePurchaseData;
    /**
     * -1 means unknown; isFromPreRegister replaces it with 1 or 0 read from PurchaseDao.
     */
    private int isFromPreRegister = -1;
    private String firstLoginUid = "";
    private String firstLoginAccount = "";
    // DMA 相关
    private String DMAStatus = "";
    private String DMAType = "";
    //fp token
    private String fpServerToken ="";
    // data dao
    private LoginDao loginDao = new LoginDao();
    private PurchaseDao purchaseDao = new PurchaseDao();

    private UserInformation() {

    }

    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the current user id and login account into the first-login slots and stores both.
     * Unlike setFirstLoginUid and setFirstLoginAccount, it does not check whether a first-login
     * value already exists.
     */
    private void refreshFirstLoginInfo() {
        firstLoginUid = getUserId();
        getLoginDao().setFirstLoginUid(getContext(), firstLoginUid);
        firstLoginAccount = getLoginAccount();
        getLoginDao().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    /**
     * 重置用户信息，包括和 DeepLink 相关信息
     *
     * @param context context
     */
    public void clearInfo(Context context) {
        // Resetting first clears the login and role fields and the realtime login data in
        // LoginDao.
        resetUserInformation();
        //若不存在 deepLinkURL，说明是非 deepLink，需要清空重置
        if (StringVerifyUtil.isEmpty(deepLinkURL)) {
            setDeeplinkFlag(context, 0);
            setDeepLinkURL(context, "");
        }
        // Runs on every clear, whether or not deep-link data was kept.
        setFirstRunFlag(0);
    }

    public String getAppLanguage() {
        // Lazy-load pattern used by every string getter below. A value that is empty in storage is
        // looked up again on each call.
        if (StringVerifyUtil.isEmpty(appLanguage)) {
            appLanguage = getLoginDao().getAppLanguage(getContext());
        }
        return appLanguage;
    }

    public int getAppLocale() {
        if (appLocale == 0) {
            appLocale = getLoginDao().getAppLocale(getContext());
        }
        return appLocale;
    }

    /**
     * Not lazily loaded and not persisted here. It returns null after resetUserInformation until
     * setBingingUser is called again.
     */
    public String getBingingUser() {
        return bingingUser;
    }

    public String getClientFp() {
        return SDKFingerprintMgr.INSTANCE.getClientFp();
    }

    public Context getContext() {
        // Falls back to the application proxy's context when init was never called. It stays null
        // if the proxy has none, and the DAO calls then receive null.
        if (context == null && RiverSDKApplicationProxy.getContext() != null) {
            context = RiverSDKApplicationProxy.getContext();
        }
        return context;
    }

    public UserType getCurUserType() {
        // resetUserInformation sets NULL_TYPE rather than null, so after a reset this no longer
        // reloads the stored type.
        if (userType == null) {
            userType = getLoginDao().getCurUserType(getContext());
        }
        return userType;
    }

    public String getDMAStatus() {
        if (StringVerifyUtil.isEmpty(DMAStatus)) {
            DMAStatus = getLoginDao().getDMAAgreementState(getContext());
        }
        return DMAStatus;
    }

    public String getDMAType() {
        if (StringVerifyUtil.isEmpty(DMAType)) {
            DMAType = getLoginDao().getDMAType(getContext());
        }
        return DMAType;
    }

    public String getDeepLinkURL() {
        if (StringVerifyUtil.isEmpty(deepLinkURL)) {
            deepLinkURL = getLoginDao().getDeeplinkUrl(getContext());
        }
        return deepLinkURL;
    }

    public int getDeeplinkFlag() {
        if (deeplinkFlag == -1) {
            deeplinkFlag = getLoginDao().getDeeplinkFlag(getContext());
        }
        return deeplinkFlag;
    }

    public String getFirstLoginAccount() {
        if (StringVerifyUtil.isEmpty(firstLoginAccount)) {
            firstLoginAccount = getLoginDao().getFirstLoginAccount(getContext());
        }
        return firstLoginAccount;
    }

    public String getFirstLoginUid() {
        if (StringVerifyUtil.isEmpty(firstLoginUid)) {
            firstLoginUid = getLoginDao().getFirstLoginUid(getContext());
        }
        return firstLoginUid;
    }

    public int getFirstRunFlag() {
        if (firstRunFlag == -1) {
            firstRunFlag = getLoginDao().getFirstLoginFlag(getContext());
        }
        return firstRunFlag;
    }

    public String getGameToken() {
        // Reads the same stored login token that getLoginToken uses. There is no separate stored
        // game token read here.
        if (StringVerifyUtil.isEmpty(gameToken)) {
            gameToken = getLoginDao().getLoginToken(getContext());
        }
        return gameToken;
    }

    public String getLoginAccount() {
        if (StringVerifyUtil.isEmpty(loginAccount)) {
            loginAccount = getLoginDao().getLoginAccount(getContext());
        }
        return loginAccount;
    }

    public LoginDao getLoginDao() {
        if (loginDao == null) {
            loginDao = new LoginDao();
        }
        return loginDao;
    }


    public boolean getLoginStatus() {
        if (loginStatus == -1) {
            // Converts the stored boolean into the 1/0 tri-state, so later calls skip the DAO
            // until a reset puts the field back to -1.
            loginStatus = getLoginDao().getLoginStatus(getContext()) ? 1 : 0;
        }
        return loginStatus == 1;
    }

    public String getLoginTimeStamp() {
        if (StringVerifyUtil.isEmpty(loginTimeStamp)) {
            loginTimeStamp = getLoginDao().getLoginTimeStamp(getContext());
        }
        return loginTimeStamp;
    }

    public String getLoginToken() {
        if (StringVerifyUtil.isEmpty(loginToken)) {
            loginToken = getLoginDao().getLoginToken(getContext());
        }
        return loginToken;
    }

    @Deprecated
    public StorePurchaseData getPrePurchaseData() {
        if (preStorePurchaseData == null) {
            preStorePurchaseData = getPurchaseDao().getPrePurchaseData(getContext());
        }
        return preStorePurchaseData;
    }

    /**
     * 传入 uid，来判断是否来自预注册。 <br>
     * 如果来自预注册：<br>
     * 1-1. 如果 firstLoginUid 为空，则将当前登录信息本地保存，作为第一次登陆时的 firstLoginUid，返回 1 <br>
     * 1-2. 如果 firstLoginUid 不为空，跟传入的 uid 做对比，如果一致，返回 1 <br>
     * 其他情况都返回 0 <br>
     *
     * @param uid 用户id
     * @return 是否来自预注册 1:true, 0:false
     */
    public int getPreRegisterStatus(String uid) {
        // Example: if pre-registered and no first uid is stored, the current user's id (not the
        // uid argument) is saved and the result is 1. If the stored first uid is "A", uid "A"
        // gives 1 and uid "B" gives 0. A user who is not pre-registered always gets 0.
        if (isFromPreRegister()) {
            String firstLoginUid = getFirstLoginUid();
            if (TextUtils.isEmpty(firstLoginUid)) {
                refreshFirstLoginInfo();
                return 1;
            } else if (firstLoginUid.equals(uid)) {
                return 1;
            }
        }
        return 0;
    }

    public String getPreUid() {
        // Not cached, so every call reads LoginDao.
        return getLoginDao().getPreUid(getContext());
    }

    public PurchaseDao getPurchaseDao() {
        if (purchaseDao == null) {
            purchaseDao = new PurchaseDao();
        }
        return purchaseDao;
    }

    public String getRoleId() {
        if (StringVerifyUtil.isEmpty(roleId)) {
            roleId = getLoginDao().getRoleId(getContext());
        }
        return roleId;
    }

    public String getRoleLevel() {
        if (StringVerifyUtil.isEmpty(roleLevel)) {
            roleLevel = getLoginDao().getRoleLevel(getContext());
        }
        return roleLevel;
    }

    public String getRoleName() {
        if (StringVerifyUtil.isEmpty(roleName)) {
            roleName = getLoginDao().getRoleName(getContext());
        }
        return roleName;
    }

    public int getScreenOrientation() {
        if (screenOrientation == -99) {
            screenOrientation = getLoginDao().getScreenOrientation(getContext());
        }
        return screenOrientation;
    }

    public String getServerFpToken() {
        return SDKFingerprintMgr.INSTANCE.getServerFp();
    }

    public String getServerId() {
        if (StringVerifyUtil.isEmpty(serverId)) {
            serverId = getLoginDao().getServerId(getContext());
        }
        return serverId;
    }

    public String getThirdPlatform() {
        if (StringVerifyUtil.isEmpty(thirdPlatform)) {
            thirdPlatform = getLoginDao().getThirdPlatform(getContext());
        }
        return thirdPlatform;
    }

    public String getUserId() {
        if (StringVerifyUtil.isEmpty(userId)) {
            userId = getLoginDao().getUserId(getContext());
        }
        return userId;
    }

    /**
     * Only the first context is kept, and the application context is stored so the singleton never
     * holds on to a shorter-lived Activity. A null context here throws before anything is stored.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        // Creates the DAOs eagerly, if missing, so later getters do not have to.
        getLoginDao();
        getPurchaseDao();
    }

    public boolean isBind() {
        if (isBind == -1) {
            isBind = getLoginDao().isBind(getContext()) ? 1 : 0;
        }
        return isBind == 1;
    }

    public boolean isFromPreRegister() {
        if (isFromPreRegister == -1) {
            isFromPreRegister = getPurchaseDao().isFromPreRegister(getContext()) ? 1 : 0;
        }
        return isFromPreRegister == 1;
    }

    public boolean isFromPreRegisterNotSet() {
        // Asks PurchaseDao directly whether any pre-register value is stored, ignoring the cached
        // isFromPreRegister field.
        return !getPurchaseDao().containPreRegister(getContext());
    }

    @Deprecated
    public void removePrePurchaseData() {
        preStorePurchaseData = null;
        getPurchaseDao().removePrePurchaseData(getContext());
    }

    /**
     * 重置用户信息
     */
    public void resetUserInformation() {
        // Only login and role state is reset. Language, locale, DMA, third-platform, first-login
        // and pre-register values survive. Because loginStatus and isBind return to -1, their next
        // reads go back to LoginDao after the clear below.
        userType = UserType.NULL_TYPE;
        loginStatus = -1;
        loginAccount = null;
        userId = null;
        bingingUser = null;
        isBind = -1;
        gameToken = null;
        loginToken = null;
        loginTimeStamp = null;
        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;
        getLoginDao().clearRealtimeLoginData(getContext());
    }

    @Deprecated
    public void savePrePurchaseData(StorePurchaseData prestoreData) {
        preStorePurchaseData = prestoreData;
        getPurchaseDao().savePrePurchaseData(getContext(), preStorePurchaseData);
    }

    public void setAppLanguage(String language) {
        this.appLanguage = language;
        getLoginDao().setAppLanguage(getContext(), language);
    }

    public void setAppLocale(int appLocale) {
        this.appLocale = appLocale;
        getLoginDao().setAppLocale(getContext(), appLocale);
    }

    public void setBind(boolean bind) {
        // Writes through: the 1/0 cache and the stored flag are updated together.
        this.isBind = bind?1:0;
        getLoginDao().setIsBind(getContext(), bind);
    }

    public void setBingingUser(String bingingUser) {
        // Memory only, so the value is lost on restart and on resetUserInformation.
        this.bingingUser = bingingUser;
    }

    public void setCurUserType(UserType userType) {
        // Memory only. A later process starts from whatever LoginDao returns in getCurUserType.
        this.userType = userType;
    }

    public void setDMAStatus(String DMAStatus) {
        LogHelper.i(TAG,"setDMAStatus status = "+DMAStatus);
        this.DMAStatus = DMAStatus;
        getLoginDao().setDMAAgreementState(getContext(), DMAStatus);
    }

    public void setDMAType(String DMAType) {
        this.DMAType = DMAType;
        getLoginDao().setDMAType(getContext(), DMAType);
    }

    /**
     * The context parameter is ignored. Both deep-link setters store through getContext().
     */
    public void setDeepLinkURL(Context context,String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
        getLoginDao().setDeeplinkUrl(getContext(), deepLinkURL);
    }

    public void setDeeplinkFlag(Context context,int deeplinkFlag) {
        this.deeplinkFlag = deeplinkFlag;
        getLoginDao().setDeeplinkFlag(getContext(), deeplinkFlag);
    }

    public void setFirstLoginAccount(String firstLoginAccount) {
        // Set-once rule. The getter loads from storage first, so an already stored account blocks
        // the overwrite even when memory was empty.
        if (StringVerifyUtil.isNotEmpty(getFirstLoginAccount())) {
            return;
        }
        this.firstLoginAccount = firstLoginAccount;
        getLoginDao().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    public void setFirstLoginUid(String firstLoginUid) {
        // Same set-once rule as setFirstLoginAccount, applied to the uid.
        if (StringVerifyUtil.isNotEmpty(getFirstLoginUid())) {
            return;
        }
        this.firstLoginUid = firstLoginUid;
        getLoginDao().setFirstLoginUid(getContext(), firstLoginUid);
    }

    public void setFirstRunFlag(int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
        getLoginDao().setFirstLoginFlag(getContext(), firstRunFlag);
    }

    public void setFromPreRegister(boolean isFromPreRegister) {
        // Writes through to PurchaseDao, which is the same store isFromPreRegisterNotSet checks.
        this.isFromPreRegister = isFromPreRegister?1:0;
        getPurchaseDao().setFromPreRegister(getContext(), isFromPreRegister);
    }

    public void setGameToken(String gameToken) {
        // This and the token, account, status, role, server and user id setters below change
        // memory only. Their getters fall back to storage once the field is emptied.
        this.gameToken = gameToken;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus?1:0;
    }

    public void setLoginTimeStamp(String loginTimeStamp) {
        this.loginTimeStamp = loginTimeStamp;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setPreUid(String preUid) {
        // No in-memory copy exists, matching getPreUid, which always reads storage.
        getLoginDao().setPreUid(getContext(), preUid);
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        // Write-through, so the -99 sentinel is replaced both in memory and for the next process.
        getLoginDao().setScreenOrientation(getContext(), screenOrientation);
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        getLoginDao().setThirdPlatform(getContext(), thirdPlatform);
    }

    public void setUserId(String userId) {
        // Memory only. refreshFirstLoginInfo and getPreRegisterStatus read this through getUserId,
        // falling back to storage when the field is empty.
        this.userId = userId;
    }
}
