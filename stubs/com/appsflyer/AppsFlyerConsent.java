// Stand-in for the AppsFlyer SDK: not the real library; the GDPR consent given to
// AppsFlyerLib.setConsentData (kept, used for nothing else).
package com.appsflyer;

public final class AppsFlyerConsent {
    private final boolean hasConsentForDataUsage;
    private final boolean hasConsentForAdsPersonalization;

    private AppsFlyerConsent(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        this.hasConsentForDataUsage = hasConsentForDataUsage;
        this.hasConsentForAdsPersonalization = hasConsentForAdsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    @Override
    public String toString() {
        return "AppsFlyerConsent{dataUsage=" + hasConsentForDataUsage
                + ", adsPersonalization=" + hasConsentForAdsPersonalization + "}";
    }
}
