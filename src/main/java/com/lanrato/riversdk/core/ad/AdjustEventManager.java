/*
 * Maps SDK and game event names to Adjust event tokens read from the event_types.json asset, and
 * sends events through ADPlatformManager on a dedicated background thread. init must run first: it
 * stores the application context, starts loading the token table in the background and creates the
 * handler that both track methods post to. A token lookup loads the table on demand if it is still
 * empty. A name with no token of its own falls back to the shared game_event or sdk_event token.
 */
package com.lanrato.riversdk.core.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.OnEventCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AssetUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjustEventManager {

    public static final String TAG = "AdjustEventManager";

    public static final String GAME_EVENT = "game_event";

    public static final String SDK_EVENT = "sdk_event";

    public static final String EVENT_JSON = "event_types.json";

    public static final String EVENTS = "events";

    public static final String NAME = "name";

    public static final String TOKEN = "token";

    private static volatile AdjustEventManager instance;

    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Event-name-to-token table filled from the asset and guarded by lock while loading. If the
     * asset is missing or empty it stays empty, so loading is retried on later lookups.
     */
    private final Map<String,String> eventTokens = new HashMap<String, String>();

    private Context appContext;

    /**
     * Serializes the background load and on-demand lookups so the table is filled only once.
     */
    private Object lock = new Object();

    private AdjustEventManager() {
    }

    private void loadEventTokensAsync(final Context context) {
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                loadEventTokens(context);
            }
        });
    }

    public static AdjustEventManager getInstance() {
        if(instance == null) {
            synchronized (AdjustEventManager.class) {
                if(instance == null) {
                    instance = new AdjustEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an empty name and for a name absent from the table; a name listed without a
     * token yields an empty string.
     */
    public String getTransformedEventName(String originName) {
        if (TextUtils.isEmpty(originName)) {
            return null;
        }
        //判断一下是否已经加载事件列表到Map之中
        synchronized (lock) {
            // If the background load has not finished or found nothing, the table is loaded here
            // on the caller's thread.
            if (eventTokens.isEmpty()) {
                loadEventTokens(appContext);
            }
        }
        String eventTokenValue = eventTokens.get(originName);
        LogHelper.i(TAG,"getTransformedEventName token=" + eventTokenValue);
        return eventTokenValue;
    }

    /**
     * Must be called before any track method, because those post to the handler created here.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        loadEventTokensAsync(appContext);

        handlerThread = new HandlerThread("track-adjust-event-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void trackEvent(final String eventName, final Map<String, Object> data) {
        trackEvent(eventName,data,null);
    }

    /**
     * Posts to the worker thread. The event name's own token is used when present, otherwise the
     * game_event token; e.g. level_up with no entry is sent under game_event's token with the same
     * data. With neither token, only an error is logged.
     */
    public void trackGameEvent(final String eventType, final String eventName, final Map<String, Object> data) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                //先判断是否在配置文件中有同名的Token值,有的话使用指定的Token
                String eventToken = getTransformedEventName(eventName);
                if (TextUtils.isEmpty(eventToken)) {
                    eventToken = getTransformedEventName(GAME_EVENT);
                }
                if (!TextUtils.isEmpty(eventToken)) {
                    ADPlatformManager.getInstance().trackEvent(AdjustPlaformFactory.class,eventToken,data);
                } else {
                    //此时要使用adjust SDK的时候，要确保配置相应的token值
                    LogHelper.e(TAG,String.format("%s or %s could not macth any adjust event token",eventName,GAME_EVENT));
                }
            }
        });
    }

    private void loadEventTokens(Context context){
        synchronized (lock) {
            // Checked again under the lock so a second caller does not reload a table that is
            // already filled.
            if(eventTokens.keySet().isEmpty()) {
                String jsonString = AssetUtil.getJson(EVENT_JSON,context);
                if(TextUtils.isEmpty(jsonString)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray events = jsonObject.optJSONArray(EVENTS);
                    if(events == null) {
                        return;
                    }
                    for(int i=0;i<events.length();i++) {
                        JSONObject item = events.getJSONObject(i);
                        String name = item.optString(NAME);
                        String token = item.optString(TOKEN);
                        // Entries without a name are skipped; a missing token is stored as an
                        // empty string by optString.
                        if(!TextUtils.isEmpty(name)) {
                            eventTokens.put(name,token);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every SDK event is sent under the single sdk_event token; eventName itself is not used.
     * Without that token nothing is sent and the callback is never called.
     */
    public void trackEvent(final String eventName, final Map<String, Object> data, final OnEventCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                //此时要使用adjust SDK的时候，要确保配置相应的token值
                String eventToken = getTransformedEventName(SDK_EVENT);
                if (!TextUtils.isEmpty(eventToken)) {
                    ADPlatformManager.getInstance().trackEvent(AdjustPlaformFactory.class,eventToken,data,callback);
                } else {
                    //此时要使用adjust SDK的时候，要确保配置相应的token值
                    LogHelper.e(TAG,"sdk_event token has not been config on the adjust platform! ");
                }
            }
        });
    }
}
