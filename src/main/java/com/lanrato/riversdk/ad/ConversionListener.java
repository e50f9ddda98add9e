/*
 * Receives attribution and conversion results that ADPlatform implementations forward from their
 * libraries.
 */
package com.lanrato.riversdk.ad;

import java.util.Map;

public interface ConversionListener {

    void onAppOpenAttribution(Map<String, String> map);

    void onAttributionFailure(String s);

    void onConversionDataFail(String s);

    void onConversionDataSuccess(Map<String, Object> map);
}
