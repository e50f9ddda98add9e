/*
 * Gathers Google UMP consent and reports the outcome through an OnBtnClickListener.
 * googleConsentFormRequest first refreshes the consent information and then lets UMP decide
 * whether to show the form. After that it reads the stored purpose-one consent character from the
 * default shared preferences and passes it to onConfirm. Any failure along the way calls the
 * no-argument onConfirm instead. hasMonetizationSDK checks whether the AdMob class is on the
 * classpath, and showPrivacyOptionsForm reopens the privacy options form, logging only how it was
 * dismissed.
 */
package com.lanrato.riversdk.core.dma;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class DMAHandler {
    public static final String TAG = "DMAHandler";
    public static final String ADMOB_ADS_CLASS_PATH = "com.google.android.gms.ads.MobileAds";

    public void googleConsentFormRequest(Activity activity, OnBtnClickListener listener) {
        Context applicationContext = activity.getApplicationContext();
        ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .build();
        // Consent state and preferences are read through the application context, but the UMP
        // calls still receive the activity because their forms are shown on it.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(applicationContext);
            consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    // This runs only after the consent info update succeeds. UMP shows the form
                    // only when it judges one is required, and the callback fires in either case,
                    // so the listener is called exactly once on every path.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> {
                        if (loadAndShowError != null) {
                            // Consent gathering failed.
                            LogHelper.e(TAG, "ConsentForm load or show error:" + loadAndShowError.getMessage());
                            listener.onConfirm();
                        } else {
                            // getPurposeOneConsent returns null when nothing is stored, and
                            // String.valueOf(null) then passes the literal text "null" to the
                            // listener.
                            listener.onConfirm(String.valueOf(getPurposeOneConsent(applicationContext)));
                        }
                    });
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    LogHelper.e(TAG, "ConsentInformation requestConsentInfoUpdate error:" + requestConsentError.getMessage());
                    listener.onConfirm();
                });
    }

    public boolean hasMonetizationSDK(){
        boolean isGMSGAds = false;
        try{
            // Loading the class by name tells whether the AdMob SDK is bundled, without needing a
            // compile-time dependency on it.
            Class.forName(ADMOB_ADS_CLASS_PATH);
            isGMSGAds = true;
        } catch (ClassNotFoundException e) {
            LogHelper.d(TAG, ADMOB_ADS_CLASS_PATH + " not found");
        }

        return isGMSGAds;
    }

    public void showPrivacyOptionsForm(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        UserMessagingPlatform.showPrivacyOptionsForm(activity,new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(@Nullable FormError formError) {
                LogHelper.d(TAG, "showPrivacyOptionsForm formError:" + formError);
            }
        });
    }


    /**
     * Takes the first character of the IAB TCF purpose-consents string, which is purpose one. For
     * example, "1011" yields "1". An empty or missing value leaves the result null.
     */
    private String getPurposeOneConsent(Context context) {
        String purposeOneString = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        if (StringVerifyUtil.isNotEmpty(purposeConsents)) {
            purposeOneString = String.valueOf(purposeConsents.charAt(0));
            LogHelper.d(TAG, "setUMPDMAConsent purposeOneString:" + purposeOneString);
        }
        return purposeOneString;
    }
}
