/*
 * Holds one cached login: its UserType, a unique id and the raw login result JSON. The token and
 * timestamp are read on demand from the result's nested "data" object. isExpire treats the cache
 * as valid for 12 hours after that timestamp. FileCacheUtils builds these through the Builder when
 * reading and serialises the fields back when saving.
 */
package com.lanrato.riversdk.core.login.cache;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

public class LoginCache {
    /**
     * 43200 seconds, compared against a difference in seconds.
     */
    private static final long EXPIRE_SECONDS = 12 * 60 * 60;//12小时
    private LoginCache() {
    }

    private UserType loginType;
    private String loginUniqueId;
    private JSONObject loginResult;

    /**
     * Returns "" when there is no result or no "data" object. optString also gives "" when
     * LOGIN_TOKEN is absent.
     */
    public String getCacheLoginToken(){
        if(loginResult==null){
            return "";
        }
        JSONObject data = loginResult.optJSONObject("data");
        if(data!=null){
            return data.optString("LOGIN_TOKEN");
        }
        return "";
    }

    /**
     * Returns the raw string, unparsed. isExpire does its own parsing of the same field.
     */
    public String getCacheTimestamp(){
        if(loginResult==null){
            return "";
        }
        JSONObject data = loginResult.optJSONObject("data");
        if(data!=null){
            return data.optString("TIMESTAMP");
        }
        return "";
    }

    /**
     * Returns the live object, not a copy.
     */
    public JSONObject getLoginResult() {
        return loginResult;
    }

    public UserType getLoginType() {
        return loginType;
    }

    public String getLoginUniqueId() {
        return loginUniqueId;
    }


    /**
     * Expired when there is no result or no "data" object, or when TIMESTAMP is missing,
     * non-numeric (the parse fails and start stays 0) or zero. Example: TIMESTAMP 1000 and now
     * 44199 s gives 43199 < 43200, so not expired; at 44200 s it is expired. A timestamp in the
     * future gives a negative difference and counts as not expired.
     */
    public boolean isExpire() {
        if (loginResult == null) {
            return true;
        }
        long start = 0;
        try {
            JSONObject data = loginResult.optJSONObject("data");
            if(data!=null){
                start = Long.parseLong(data.optString("TIMESTAMP"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (start == 0) {
            return true;
        }
        long end = System.currentTimeMillis() / 1000;
        if ((end - start) < EXPIRE_SECONDS) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LoginCache{" +
                "loginType=" + loginType +
                "loginUniqueId=" + loginUniqueId +
                ", loginResult=" + loginResult +
                '}';
    }


    /**
     * Fields never set stay null, and build passes them straight to the constructor without
     * checks.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final class Builder {
        private UserType loginType;
        private String loginUniqueId;
        private JSONObject loginResult;

        public LoginCache build() {
            return new LoginCache(loginType, loginUniqueId, loginResult);
        }

        public Builder setLoginResult(JSONObject loginResult) {
            this.loginResult = loginResult;
            return this;
        }
        public Builder setLoginType(UserType loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setLoginUniqueId(String loginUniqueId) {
            this.loginUniqueId = loginUniqueId;
            return this;
        }
    }

    /**
     * Does no validation, so any argument may be null. The getters and isExpire all handle a null
     * loginResult.
     */
    public LoginCache(UserType loginType, String loginUniqueId, JSONObject loginResult) {
        this.loginType = loginType;
        this.loginUniqueId = loginUniqueId;
        this.loginResult = loginResult;
    }
}
