package com.lanrato.riversdk.analytics;

public class AnalyticsUtil {

    /**
     * Matches targets by getName equality, not identity, so two target objects with the same name
     * count as the same; any null input or null log target gives false.
     */
    public static boolean isSpecifiedAnalytics(AnalyticsTarget analyticsTarget, SingleAnalyticsLog singleAnalyticsLog) {
        if (analyticsTarget == null || singleAnalyticsLog == null || singleAnalyticsLog.getAnalyticsTarget() == null) {
            return false;
        }
        String name = analyticsTarget.getName();
        String logTarget = singleAnalyticsLog.getAnalyticsTarget().getName();
        return name.equals(logTarget);
    }
}
