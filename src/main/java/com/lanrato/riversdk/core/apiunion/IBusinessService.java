/*
 * Defines one unit of work driven by a merged server reply. getPosition chooses which call's reply
 * it handles, isActivated decides from that reply whether it runs, runOnMainThread chooses the
 * thread, and run receives the context, the reply and the caller's data.
 */
package com.lanrato.riversdk.core.apiunion;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface IBusinessService<T> {

    @ApiPosition
    int getPosition();

    @ApiPriority
    int getPriority();

    String getName();

    boolean isActivated(JSONObject responseJsonObject);

    boolean runOnMainThread();

    void run(Context context, JSONObject responseJsonObject, T data);

    /**
     * Source retention only, so at runtime positions and priorities are plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ApiPosition{
        /**
         * InitApi的位置接口
         */
        int INIT = 1;
        /**
         * EnterServerApi的位置接口
         */
        int ENTER_SERVER = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ApiPriority{
        int MIN = -1;
        int NORMAL = 0;
        int MAX = 2;
        /**
         * Works out to 3, one above MAX.
         */
        int SUPER = MAX + 1;
    }
}
