/*
 * Persists SafetyNet attestation state in the DEVICE_SAFETY_STORAGE preferences file through
 * ApplicationPrefUtils. It keeps a flag that a request was made and the JWS string that request
 * returned, under separate keys. Nothing here clears either value once written.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;

public class DeviceSafetyDao {

    private static final String DEVICE_SAFETY_STORAGE = "DEVICE_SAFETY_STORAGE";
    private static final String PREF_GET_SAFETYNET_ATTESTATION = "PREF_GET_SAFETYNET_ATTESTATION";
    private static final String PREF_JWS_RESULT = "PREF_JWS_RESULT";

    /**
     * 获取SafetyNetAttestation请求结果
     *
     * @param context
     * @return
     */
    public String getSafetyNetAttestationResult(Context context) {
        return ApplicationPrefUtils.getString(context, DEVICE_SAFETY_STORAGE, PREF_JWS_RESULT);
    }

    /**
     * 是否已经请求过SafetyNetAttestation
     *
     * @param context
     * @return
     */
    public boolean hasRequestSafetyNet(Context context) {
        // Defaults to false, so a fresh install reads as never having requested.
        return ApplicationPrefUtils.getBoolean(context, DEVICE_SAFETY_STORAGE, PREF_GET_SAFETYNET_ATTESTATION, false);
    }

    /**
     * 设置是否已经请求过SafetyNetAttestation
     *
     * @param context
     */
    public void setRequestedSafetyNet(Context context) {
        // Only ever writes true; this class has no method that resets the flag.
        ApplicationPrefUtils.setBoolean(context, DEVICE_SAFETY_STORAGE, PREF_GET_SAFETYNET_ATTESTATION, true);
    }

    /**
     * 记录请求SafetyNetAttestation结果
     *
     * @param context
     * @param jws
     */
    public void setSafetyNetAttestationResult(Context context, String jws) {
        ApplicationPrefUtils.setString(context, DEVICE_SAFETY_STORAGE, PREF_JWS_RESULT, jws);
    }
}
