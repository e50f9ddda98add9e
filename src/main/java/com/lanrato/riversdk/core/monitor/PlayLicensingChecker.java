/*
 * Runs a Google Play licensing check through PlayLicensingApi on the main thread and reports the
 * outcome to the data monitor. One lazily built instance holds the API client, a single callback
 * and a main-looper Handler. The API client is built from GOOGLE_API_KEY in the SDK config and
 * from SALT. checkAccess posts the check. The callback reports allow as isAllow "1" and reports
 * most dontAllow reasons as isAllow "0". For reason 291 it instead re-posts checkAccess after
 * DELAY_TIME, up to RETRY_COUNT times. Application errors are only logged.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.licensing.LicenseResultCallback;
import com.lanrato.riversdk.core.licensing.PlayLicensingApi;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.HashMap;
import java.util.Map;

public class PlayLicensingChecker {
    public static final String TAG="PlayLicensingChecker";

    private PlayLicensingApi playLicensingApi;

    private LicenseResultCallback resultCallback;

    private Handler handler;

    /**
     * Counts the retries scheduled for reason 291. It starts at 0, is only ever incremented, and
     * is touched only on the main thread through the handler.
     */
    private int retryIndex;

    /**
     * Wait in milliseconds before a retried checkAccess is posted.
     */
    public static final long DELAY_TIME = 500;    //ms
    public static final int RETRY_COUNT = 3;




    /**
     * SALT is a static field, so it is already initialized when this constructor runs even though
     * it is declared further down.
     */
    private PlayLicensingChecker(Context context) {
		String key=SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
    	
        playLicensingApi = new PlayLicensingApi(context,SALT,key);

        resultCallback = new PlayLicensingCallback();

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private volatile static PlayLicensingChecker instance = null;

    /**
     * The context is used only by the first call that creates the instance; contexts passed in
     * later calls are ignored.
     */
    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }

    public void checkAccess() {
        // Posting to the main-looper handler makes the check start on the main thread whichever
        // thread calls checkAccess.
        handler.post(new Runnable() {
            @Override
            public void run() {
                playLicensingApi.checkAcess(resultCallback);
            }
        });
    }

    // Placeholder salt; supply the app's own 20 bytes
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0
    };


    private class PlayLicensingCallback implements LicenseResultCallback{

        @Override
        public void allow(int reason) {
            LogHelper.i(TAG, "the app has pass the google play licensing!");

            Map<String, Object> playLicensingParams = new HashMap<>();
            // 0表示该设备/应用不是真实认证的
            playLicensingParams.put("isAllow", "1");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics",
                    "play_licensing",
                    playLicensingParams);
        }

        @Override
        public void dontAllow(int reason) {
            // Example: the first three 291 results schedule retries, with retryIndex becoming 1, 2
            // and 3. A fourth 291 reaches the else branch, which only logs and tracks no event.
            if(reason == 291){   // 291 (0x123): retry a limited number of times
                if(retryIndex<RETRY_COUNT){
                    retryIndex++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Logs the count after the increment, so the first retry prints 1.
                            LogHelper.i(TAG,"retry count="+retryIndex);
                            checkAccess();
                        }
                    },DELAY_TIME);
                }else{
                    LogHelper.w(TAG,"play licensing retry count reach max limit! check access failed!");
                }
            }else{
                LogHelper.w(TAG, "the app don't pass the google play licensing!");

                Map<String, Object> playLicensingParams = new HashMap<>();
                // 0表示该设备/应用不是真实认证的
                playLicensingParams.put("isAllow", "0");
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics",
                        "play_licensing",
                        playLicensingParams);
            }
        }

        /**
         * Errors from the licensing API are only logged and never reported as an isAllow value.
         */
        @Override
        public void applicationError(int errorCode) {
            LogHelper.w(TAG, "play licensing occured error! errorCode=" + errorCode);
        }
    }
}
