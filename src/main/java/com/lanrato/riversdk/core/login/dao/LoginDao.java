/*
 * Persists the SDK's login state in two preference files through ApplicationPrefUtils. One file is
 * long-lived and holds the auth token, the last account and password, the saved account list, and
 * app and device settings. The other is a "realtime" file for the current session: user id,
 * tokens, login status, bind state and role info, and clearRealtimeLoginData wipes it in one call.
 * The typed getters and setters choose the file, and the bundle writers store several keys in one
 * call. updateUserProfileInApps and saveRoleInfo copy server or game data into both the
 * UserInformation singleton and the realtime file.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SharePrefUtil;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginDao implements SharePrefUtil {
    public static final String TAG = "LoginDao";
    /**
     * Preference file name for long-lived data; the unprefixed set/get methods and setPermData all
     * write here.
     */
    protected static String RIVERSDK_LOGIN_SP_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";
    /**
     * Preference file name for session data; every "Realtime" method targets it. A key such as
     * "PREF_USERNAME" can live in both files without clashing, because each file is a separate
     * store.
     */
    protected static String RIVERSDK_REALITIME_LOGIN_SP_STORAGE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";

    /**
     * Upper bound on entries that addAccountInfo keeps in the comma-joined "PREF_ACCOUNTS" string.
     */
    public static final int LIMIT_ACCOUNTS = 6;

    @Override
    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, this.RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return ApplicationPrefUtils.getBoolean(context, this.RIVERSDK_LOGIN_SP_STORAGE, key, defaultValue);
    }

    protected void setRealtimeBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    protected boolean getRealtimeBool(Context context, String key, boolean defaultValue) {
        return ApplicationPrefUtils.getBoolean(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, this.RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return ApplicationPrefUtils.getInt(context, this.RIVERSDK_LOGIN_SP_STORAGE, key, defaultValue);
    }

    protected void setRealtimeInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    protected int getRealtimeInt(Context context, String key, int defaultValue) {
        return ApplicationPrefUtils.getInt(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        ApplicationPrefUtils.setLong(context, this.RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return ApplicationPrefUtils.getLong(context, this.RIVERSDK_LOGIN_SP_STORAGE, key, defaultValue);
    }

    protected void setRealtimeLong(Context context, String key, long value) {
        ApplicationPrefUtils.setLong(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    protected long getRealtimeLong(Context context, String key, long defaultValue) {
        return ApplicationPrefUtils.getLong(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, this.RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return ApplicationPrefUtils.getString(context, this.RIVERSDK_LOGIN_SP_STORAGE, key, defaultValue);
    }

    protected void setRealtimeString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * Writes only String, Integer or Boolean values to the named file. Any other type, such as a
     * Long, and a null value fall through every branch and are silently not stored.
     */
    protected void setData(Context context, String filename, String key, Object value) {
        if (value instanceof String) {
            if (value != null) {
                ApplicationPrefUtils.setString(context, filename, key, value.toString());
            }
        } else if (value instanceof Integer) {
            ApplicationPrefUtils.setInt(context, filename, key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            ApplicationPrefUtils.setBoolean(context, filename, key, ((Boolean) value).booleanValue());
        }
    }

    public void setPermData(Context context, String key, Object value) {
        setData(context, this.RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    public void setRealtimeData(Context context, String key, Object value) {
        setData(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    protected String getRealtimeString(Context context, String key, String defaultValue) {
        return ApplicationPrefUtils.getString(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setBundle(Context context, Bundle value) {
        ApplicationPrefUtils.setBundle(context, this.RIVERSDK_LOGIN_SP_STORAGE, value);
    }

    protected void setRealtimeBundle(Context context, Bundle value) {
        ApplicationPrefUtils.setBundle(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE, value);
    }

    /**
     * Empties the whole realtime file: user id, tokens, login status, bind flag, current user type
     * and role info. Long-lived data such as saved accounts and the auth token stays.
     */
    public void clearRealtimeLoginData(Context context) {
        ApplicationPrefUtils.clear(context, this.RIVERSDK_REALITIME_LOGIN_SP_STORAGE);
    }


    public void setAuthToken(Context context, String authToken) {
        setString(context, "PREF_AUTH_LOGIN", authToken);
    }

    public String getAuthToken(Context context) {
        // Returns an empty string rather than null when no token has been stored, so callers can
        // test emptiness directly.
        String authInfo = getString(context, "PREF_AUTH_LOGIN", "");
        return authInfo;
    }

    public void clearAuthToken(Context context) {
        // Removes only this key from the long-lived file; other login data there is untouched.
        ApplicationPrefUtils.remove(context, this.RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTH_LOGIN");
    }

    /**
     * 是否是第一次登录(default:1)
     */
    public void setFirstLoginFlag(Context context, int flag) {
        setInt(context, "PREF_FIRST_LOGON_FLAG", flag);
    }

    public int getFirstLoginFlag(Context context) {
        int flag = getInt(context, "PREF_FIRST_LOGON_FLAG", 1);
        return flag;
    }

    public void setAutoLoginFlag(Context context, boolean flag) {
        setBool(context, "PREF_AUTO_LOGON_FLAG", flag);
    }

    public boolean getAutoLoginFlag(Context context) {
        // Defaults to false, so auto-login stays off until updateUserProfileInMemory or a caller
        // sets it.
        return getBool(context, "PREF_AUTO_LOGON_FLAG", false);
    }

    public void setAutoLoginV2(Context context, boolean flag) {
        setBool(context, "PREF_AUTOLOGIN_V2", flag);
    }

    public boolean getAutoLoginV2(Context context) {
        return getBool(context, "PREF_AUTOLOGIN_V2", false);
    }

    public void setFirstLoginUid(Context context, String uid) {
        setString(context, "PREF_FIRST_USERID", uid);
    }

    public String getFirstLoginUid(Context context) {
        return getString(context, "PREF_FIRST_USERID", "");
    }

    public void setFirstLoginAccount(Context context, String account) {
        setString(context, "PREF_FIRST_LOGINACCOUNT", account);
    }

    public String getFirstLoginAccount(Context context) {
        return getString(context, "PREF_FIRST_LOGINACCOUNT", "");
    }

    /**
     * DMM的GamesId
     */
    public void setDMMLoginInfo(Context context, String gameId, String dataSignature) {
        // The 4 is only an initial capacity; just the two keys below are stored.
        Bundle data = new Bundle(4);
        data.putString("PREF_DMM_GAMESID", gameId);
        data.putString("PREF_DMM_GAMESID_SIGNATURE", dataSignature);

        // Both keys go to the long-lived file in one bundle write, so getDMMGamesId and
        // getDMMGamesIdSignature read them back from there.
        setBundle(context, data);
    }

    public String getDMMGamesId(Context context) {
        return getString(context, "PREF_DMM_GAMESID", "");
    }

    public String getDMMGamesIdSignature(Context context) {
        return getString(context, "PREF_DMM_GAMESID_SIGNATURE", "");
    }

    /**
     * 记录上次登录的用户名密码(default:"")
     */
    public void setLastLoginAccount(Context context, String account) {
        setString(context, "PREF_USERNAME", account);
    }

    public String getLastLoginAccount(Context context) {
        return getString(context, "PREF_USERNAME", "");
    }

    public void setLastLoginPwd(Context context, String password) {
        // Stored as given in the long-lived file under "PREF_PWD"; getLastLoginPwd returns it
        // unchanged.
        setString(context, "PREF_PWD", password);
    }

    public String getLastLoginPwd(Context context) {
        return getString(context, "PREF_PWD", "");
    }

    public void setUserType(Context context, UserType userType) {
        // A null type is ignored, leaving any earlier stored type in place.
        if (userType != null) {
            setString(context, "PREF_USERTYPE", userType.toString());
        }
    }

    /**
     * Returns the stored string form of the type, not a UserType; use getCurUserType for the
     * parsed session value.
     */
    public String getUserType(Context context) {
        return getString(context, "PREF_USERTYPE", "");
    }


    public void setCurUserType(Context context, UserType userType) {
        if (userType != null) {
            // Written to the realtime file, so clearRealtimeLoginData resets it, unlike
            // setUserType's long-lived copy.
            setRealtimeString(context, "PREF_CUR_USERTYPE", userType.toString());
        }
    }

    public UserType getCurUserType(Context context) {
        // When nothing is stored, the default is UserType.NULL_TYPE's string, so the conversion
        // below gets a known value instead of an empty one.
        String uerType = getRealtimeString(context, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString());

        return UserType.toUserType(uerType);
    }



    public void setApps(Context context, String appsStr) {
        setString(context, "PREF_APPS", appsStr);
    }

    public String getApps(Context context) {
        return getString(context, "PREF_APPS", "");
    }

    public void setAppLanguage(Context context, String languageStr) {
        setString(context, "PREF_APPLANGUAGE", languageStr);
    }

    public String getAppLanguage(Context context) {
        return getString(context, "PREF_APPLANGUAGE", "");
    }

    public void setAppLocale(Context context, int appLocaleStr) {
        setInt(context, "PREF_APP_LOCALE", appLocaleStr);
    }

    public int getAppLocale(Context context) {
        return getInt(context, "PREF_APP_LOCALE", 0);
    }


    public void setPreUid(Context context, String preUid) {
        setString(context, "PREF_PRE_UID", preUid);
    }


    public String getPreUid(Context context) {
        return getString(context, "PREF_PRE_UID", "");
    }

    public void setThirdPlatform(Context context, String thirdPlatform) {
        setString(context, "PREF_THRID_PLATFORM", thirdPlatform);
    }

    public String getThirdPlatform(Context context) {
        return getString(context, "PREF_THRID_PLATFORM", "");
    }

    public void setGPId(Context context, String pid) {
        setString(context, "PREF_GPID", pid);
    }

    public String getGPId(Context context) {
        return getString(context, "PREF_GPID", "");
    }

    /**
     * 屏幕方向(default:-1)
     */
    public void setScreenOrientation(Context context, int orientationStr) {
        setInt(context, "PREF_SCREEN_ORIENTATION", orientationStr);
    }

    public int getScreenOrientation(Context context) {
        int orientation = getInt(context, "PREF_SCREEN_ORIENTATION", -1);
        return orientation;
    }

    /**
     * deeplink相关信息
     */
    public void setDeeplinkFlag(Context context, int deeplinkFlag) {
        setInt(context, "PREF_DEEPLINK_FLAG", deeplinkFlag);
    }

    public int getDeeplinkFlag(Context context) {
        int deeplinkFlag = getInt(context, "PREF_DEEPLINK_FLAG", 0);
        return deeplinkFlag;
    }

    public void setDeeplinkUrl(Context context, String deeplink) {
        setString(context, "PREF_DEEPLINK_URL", deeplink);
    }

    public String getDeeplinkUrl(Context context) {
        return getString(context, "PREF_DEEPLINK_URL", "");
    }

    //<editor-fold desc="<<------------------------------------------玩家设置项------------------------------->>">

    public void setDMAAgreementState(Context context, String state) {
        setString(context, "PREF_DMA_AGREEMENT_STATE", state);
    }

    public String getDMAAgreementState(Context context) {
        // Defaults to "2" when the state was never saved; callers compare against that exact
        // string.
        String state = getString(context, "PREF_DMA_AGREEMENT_STATE", "2");
        return state;
    }

    public void setDMAType(Context context, String state) {
        setString(context, "PREF_DMA_TYPE_STATE", state);
    }

    public String getDMAType(Context context) {
        return getString(context, "PREF_DMA_TYPE_STATE", "0");
    }
    /**
     * 普通账号登录时记录账号密码,并保存用户类型、开启自动登录
     */
    public void updateUserProfileInMemory(Context context, String username, String password, UserType userType) {
        // Credentials are saved only for the normal account type and only when both username and
        // password are non-empty. Other types skip straight to recording the type.
        if (UserType.NORMAL_TYPE == userType && StringVerifyUtil.isNotEmpty(username) && StringVerifyUtil.isNotEmpty(password)) {
            setLastLoginAccount(context, username);
            setLastLoginPwd(context, password);
            // Also records the pair in the saved-account list, which moves it to the front or
            // replaces its stored password.
            addAccountInfo(context, username, password);
        }
        // Runs for every type, even when the credential branch was skipped. A null type is ignored
        // inside setUserType, but auto-login is still switched on.
        setUserType(context, userType);
        setAutoLoginFlag(context, true);
    }

    //---------------------------game API 需要实时更新的数据--------------------------------


    public String getGameToken(Context context) {
        // Read from the realtime file, where updateUserProfileInApps writes it under
        // "PREF_GAME_TOKEN"; returns empty before that or after clearRealtimeLoginData.
        return getRealtimeString(context, "PREF_GAME_TOKEN", "");
    }

    public String getLoginTimeStamp(Context context) {
        return getRealtimeString(context, "PREF_LOGIN_TIMESTAMP", "");
    }

    public String getLoginToken(Context context) {
        return getRealtimeString(context, "PREF_LOGIN_TOKEN", "");
    }


    public void setUserId(Context context, String userId) {
        setRealtimeString(context, "PREF_USERID", userId);
    }

    public String getUserId(Context context) {
        return getRealtimeString(context, "PREF_USERID", "");
    }

    public void setCustomUserId(Context context, String userId) {
        setString(context, "PREF_CUSTOM_USERID", userId);
    }

    public String getCustomUserId(Context context) {
        return getString(context, "PREF_CUSTOM_USERID", "");
    }

    public void setLoginAccount(Context context, String account) {
        // Same key name as setLastLoginAccount, but in the realtime file, so the session account
        // and the remembered last account are kept apart.
        setRealtimeString(context, "PREF_USERNAME", account);
    }

    public String getLoginAccount(Context context) {
        return getRealtimeString(context, "PREF_USERNAME", "");
    }

    public void setLoginStatus(Context context, boolean status) {
        setRealtimeBool(context, "PREF_LOGON_STATUS", status);
    }

    public boolean getLoginStatus(Context context) {
        return getRealtimeBool(context, "PREF_LOGON_STATUS", false);
    }

    public void setIsBind(Context context, boolean isBind) {
        setRealtimeBool(context, "PREF_ISBIND", isBind);
    }

    public boolean isBind(Context context) {
        return getRealtimeBool(context, "PREF_ISBIND", false);
    }

    /**
     * 保存角色信息
     */
    public void saveRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        // Updates the in-memory singleton first, so code reading UserInformation sees the role at
        // once, then persists the same four values to the realtime file.
        UserInformation.getInstance().setServerId(serverCode);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);

        Bundle data = new Bundle(4);
        data.putString("PREF_SERVER_CODE", serverCode);
        data.putString("PREF_ROLE_ID", roleId);
        data.putString("PREF_ROLE_NAME", roleName);
        data.putString("PREF_ROLE_LEVEL", roleLevel);

        // One bundle write to the realtime file; getServerId, getRoleId, getRoleName and
        // getRoleLevel read these keys back.
        setRealtimeBundle(context, data);
    }

    public String getServerId(Context context) {
        return getRealtimeString(context, "PREF_SERVER_CODE", "");
    }

    public String getRoleLevel(Context context) {
        return getRealtimeString(context, "PREF_ROLE_LEVEL", "");
    }

    public String getRoleName(Context context) {
        return getRealtimeString(context, "PREF_ROLE_NAME", "");
    }

    public String getRoleId(Context context) {
        return getRealtimeString(context, "PREF_ROLE_ID", "");
    }


    public void updateUserProfileInApps(Context context, UserType userType, JSONObject dataObject) {
        // A null response leaves both the singleton and the realtime file unchanged.
        if (null == dataObject) {
            return;
        }
        if (dataObject.optString("ID") == null || dataObject.optString("LOGIN_ACCOUNT") == null) {
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }
        // Logs the full response object, including its tokens, at info level.
        LogHelper.i(TAG, "updateUserProfile dataObject:" + dataObject);
        String userId = dataObject.optString("ID");
        UserInformation.getInstance().setUserId(userId);
        // The id and account are written both as current and as "first login" values on the
        // singleton in one step.
        UserInformation.getInstance().setFirstLoginUid(userId);
        String bindingUser = dataObject.optString("BINDING_USER");
        UserInformation.getInstance().setBingingUser(bindingUser);
        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        UserInformation.getInstance().setLoginAccount(loginAccount);
        UserInformation.getInstance().setFirstLoginAccount(loginAccount);
        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        UserInformation.getInstance().setGameToken(gameToken);
        UserInformation.getInstance().setLoginToken(loginToken);
        String timestamp = dataObject.optString("TIMESTAMP");
        UserInformation.getInstance().setLoginTimeStamp(timestamp);
        UserInformation.getInstance().setLoginStatus(true);

        if (null != userType) {
            UserInformation.getInstance().setCurUserType(userType);
        }
        boolean isBind = false;
        // optInt returns 0 when a key is missing. If "IS_BINDING" is not 1 and "USER_TYPE" is
        // absent, isBind is therefore true. When "IS_BINDING" is 1, the bound user replaces the
        // login account in memory and in the bundle below.
        if (dataObject.optInt("IS_BINDING") == 1) {
            isBind = true;
            UserInformation.getInstance().setLoginAccount(bindingUser);
            loginAccount = bindingUser;
        } else if (dataObject.optInt("USER_TYPE") == 0) {
            isBind = true;
        }
        UserInformation.getInstance().setBind(isBind);

        // All session fields are persisted together in one realtime write that mirrors what was
        // just set on the singleton. The account is stored under "PREF_LOGINACCOUNT", which
        // differs from the "PREF_USERNAME" key that setLoginAccount and getLoginAccount use.
        Bundle data = new Bundle();
        data.putString("PREF_USERID", userId);
        data.putString("PREF_BINDINGUSER", bindingUser);
        data.putString("PREF_LOGINACCOUNT", loginAccount);
        data.putBoolean("PREF_LOGON_STATUS", true);
        data.putString("PREF_LOGIN_TOKEN", loginToken);
        data.putString("PREF_GAME_TOKEN", gameToken);
        data.putString("PREF_LOGIN_TIMESTAMP", timestamp);
        // With a null type, the key is omitted and any earlier current type in the realtime file
        // stays.
        if (null != userType) {
            data.putString("PREF_CUR_USERTYPE", userType.toString());
        }
        data.putBoolean("PREF_ISBIND", isBind);

        setRealtimeBundle(context, data);

    }

    /**
     * 账号记录格式: "账号-密码,账号-密码,...",最新的在最前
     */
    public void addAccountInfo(Context context, String account, String pwdAndSign) {
        // Stored format is "acc-pwd,acc-pwd," with a trailing comma. Each entry is split at its
        // last '-', so an account may contain '-' but the second part must not.
        if (StringVerifyUtil.isEmpty(account) || StringVerifyUtil.isEmpty(pwdAndSign)) {
            return;
        }
        String accounts = getString(context, "PREF_ACCOUNTS", "");
        String newAccount = account + "-" + pwdAndSign;
        if (StringVerifyUtil.isNotEmpty(accounts)) {
            // split drops the trailing empty element, so "a-1,b-2," yields two entries.
            String[] accountsArr = accounts.split(",");
            if (accountsArr == null || accountsArr.length == 0) return;

            boolean flag = false;
            String replaceAccount = null;
            for (int i = 0; i < accountsArr.length; i++) {
                String tmpAccount = accountsArr[i];
                // If an entry has no '-', lastIndexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                int sepIndex = tmpAccount.lastIndexOf("-");
                String tmpAcc = tmpAccount.substring(0, sepIndex);
                String tmpPwd = tmpAccount.substring(sepIndex + 1);
                // A matching account stays at its current position. Adding b with "9" to
                // "a-1,b-2," gives "a-1,b-9,". With the same password, replaceAccount stays null
                // and the string is written back unchanged.
                if (tmpAcc.equals(account)) {
                    if (!tmpPwd.equals(pwdAndSign)) {
                        accountsArr[i] = newAccount;
                        replaceAccount = TextUtils.join(",", accountsArr) + ",";
                    }
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                // A new account goes to the front. Adding c with "3" to "a-1,b-2," gives
                // "c-3,a-1,b-2,".
                if (accountsArr.length < LIMIT_ACCOUNTS) {
                    accounts = newAccount + "," + accounts;
                } else { // 只保存LIMIT_ACCOUNTS个记录
                    StringBuffer sb = new StringBuffer();
                    sb.append(newAccount).append(",");
                    // With six or more entries, only the first five are kept after the new one, so
                    // the last (oldest) entry is dropped and the list holds exactly LIMIT_ACCOUNTS
                    // entries.
                    for (int j = 0; j < LIMIT_ACCOUNTS - 1; j++) {
                        sb.append(accountsArr[j]).append(",");
                    }
                    accounts = sb.toString();
                }
            } else {
                if (null != replaceAccount) {
                    accounts = replaceAccount;
                }
            }

        } else {
            // The first entry is written with a trailing comma so every entry ends in ',', which
            // the rebuild branches rely on.
            accounts = newAccount + ",";
        }
        setString(context, "PREF_ACCOUNTS", accounts);
    }

    public void deleteAccountInfo(Context context, String account) {
        String accounts = getString(context, "PREF_ACCOUNTS", "");

        if (StringVerifyUtil.isNotEmpty(accounts)) {
            String[] accountsArr = accounts.split(",");
            if (accountsArr == null || accountsArr.length == 0) return;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < accountsArr.length; i++) {
                // Compares the text up to and including each entry's last '-' with account + "-".
                // Every entry for that account is skipped, and all others are rewritten with
                // trailing commas.
                if ((account + "-").equals(accountsArr[i].substring(0, accountsArr[i].lastIndexOf("-") + 1))) {
                    continue;
                }
                sb.append(accountsArr[i]).append(",");
            }
            // Runs even when nothing matched or every entry was removed; in the latter case an
            // empty string is stored.
            setString(context, "PREF_ACCOUNTS", sb.toString());
        }


    }

    public void deleteAllAccountInfo(Context context) {
        // Removes the key itself, so later reads fall back to the empty default and
        // getAllAccountInfo returns an empty list.
        ApplicationPrefUtils.remove(context, this.RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS");
    }

    public List<UserInfo> getAllAccountInfo(Context context) {
        String accounts = getString(context, "PREF_ACCOUNTS", "");

        // A new list is returned on every call; it is empty rather than null when nothing is
        // stored.
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        if (StringVerifyUtil.isNotEmpty(accounts)) {
            String[] accountsArr = accounts.split(",");
            if (accountsArr == null || accountsArr.length == 0) return userInfoList;
            for (int i = 0; i < accountsArr.length; i++) {
                String tmpAccount = accountsArr[i];
                int sepIndex = tmpAccount.lastIndexOf("-");
                // Each entry is split at its last '-', giving the text before and after it. For
                // "a-b-1", that is "a-b" and "1". The list keeps the stored order, newest first.
                userInfoList.add(new UserInfo(tmpAccount.substring(0, sepIndex), tmpAccount.substring(sepIndex + 1)));
            }
        }

        return userInfoList;
    }
    //</editor-fold>
}
