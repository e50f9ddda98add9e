/*
 * Samples touch events on a game's rendering view and reports them in batches, counted per uid and
 * per day. initCollect checks a stored day marker and that uid's batch count in preferences. If
 * today's limit is not yet reached, it searches the Activity's view tree for one of several engine
 * view classes and attaches a touch listener there. Each touch becomes a map of coordinates,
 * pressure, size and timing that enqueueBehavior hands to SDKExecutorService. Once the shared
 * queue holds more than ARRAY_LENGTH entries, ARRAY_LENGTH of them are reported together as one
 * game_record event and the uid's count is raised and saved.
 */
package com.lanrato.riversdk.core.gametops;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPAction {


    private static final String TAG = "PPAction";


    /**
     * Batches reported today for the uid last passed to initCollect; the singleton shares it
     * across uids, and it is reset or reloaded on every initCollect.
     */
    private AtomicInteger todayCount = null;

    private static final String SP_STORAGE_NAME = "RIVERSDK_BEHAVIOR_SP_STORAGE";
    private static final String LAST_DAY_KEY = "LAST_DAY";
    /**
     * The limit counts batches, not touches: with ARRAY_LENGTH of 10 that is at most 5000 touch
     * records per uid per day.
     */
    private static final int MAX_COUNT = 500; // 每天最多收集的次数

    private AtomicInteger reportCount = null;

    private static volatile PPAction instance;

    private LinkedBlockingQueue<Map<String, Object>> behaviorQueue = null; // 用户行为数据保存

    // 数组长度
    private static final int ARRAY_LENGTH = 10;



    private PPAction() {
        behaviorQueue = new LinkedBlockingQueue<>(40);
        todayCount = new AtomicInteger(0);
        reportCount = new AtomicInteger(0);
    }

    /**
     * Double-checked locking; instance is volatile, so other threads never see a half-built
     * object.
     */
    public static PPAction getInstance() {
        if (instance == null) {
            synchronized (PPAction.class) {
                if (instance == null) {
                    instance = new PPAction();
                }
            }
        }
        return instance;
    }

    public void initCollect(Context context, final String uid) {
        // A null context or an empty uid returns without collecting anything.
        if (null == context || !StringVerifyUtil.isNotEmpty(uid)) {
            return;
        }
        if (shouldCollectToday(context, uid)) {
            LogHelper.i(TAG, "today always need collect uid:" + uid + " operation");
            // 说明当前天需要采集 uid 的操作轨迹
            attachTouchListener(context, uid);
        }
    }

    private boolean shouldCollectToday(Context context, String uid) {
        // DAY_OF_YEAR runs from 1 to 366 and the stored day defaults to 0, so the first call on a
        // device always takes the new-day branch and resets the marker and every uid's count.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (today != loadLastDay(context)) {
            todayCount.set(0);
            // Every count in this file is from an earlier day, so all uids start again at 0.
            ApplicationPrefUtils.clear(context, SP_STORAGE_NAME);
            saveLastDay(context, today);
            saveTodayCount(context, uid, 0);
            return true;
        }
        // 判断上报次数，达到最大次数后就不再上报了
        int count = loadTodayCount(context, uid);
        todayCount.set(count);
        return isBelowMaxCount();
    }

    private boolean isBelowMaxCount() {
        return MAX_COUNT > todayCount.get();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachTouchListener(final Context context, String uid) {
        // Only an Activity has a window whose decor view can be searched; any other context
        // collects nothing.
        if (!(context instanceof Activity)) {
            return;
        }

        View decorView = ((Activity)context).getWindow().getDecorView();

        if (!(decorView instanceof ViewGroup)) {
            return;
        }

        ViewGroup decorViewGroup = (ViewGroup)decorView;

        View targetView = null;
        // Engine view classes are tried in a fixed order and the first match wins; if none is
        // found, nothing is attached.
        String UNITY_REGEX_1 = "com\\.eyugame\\.mysdk\\.UnityPlayer1";
        targetView = findViewByClassRegex(decorViewGroup, UNITY_REGEX_1);
        if (targetView == null) {
            String UNITY_REGEX_2 = "com\\.eyugame\\.kylin\\.mysdk\\.UnityPlayerNew";
            targetView = findViewByClassRegex(decorViewGroup, UNITY_REGEX_2);
        }
        if (targetView == null) {
            String COCOS2DX_REGEX = "org\\.cocos2d\\.opengl\\.CCGLSurfaceView"; // cocos2dx
            targetView = findViewByClassRegex(decorViewGroup, COCOS2DX_REGEX);
        }
        if (targetView == null) {
            String LAYAAIR_REGEX = "layaair\\.game\\.browser\\.\\S+"; // LayaAir
            targetView = findViewByClassRegex(decorViewGroup, LAYAAIR_REGEX);
        }
        if (targetView == null) {
            return;
        }
        // setOnTouchListener replaces any touch listener the view already had.
        targetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // timestamp
                // coordinate_view 控件坐标
                // coordinate_screen 屏幕坐标
                // pressure 压力 float
                // range 范围
                // machine_time 机器事件
                // machine_press_time 机器点击时间
                // click_event_type 事件类型 可将手指按下的事件定义为press_event，手指抬起事件定义为lift_event，移动事件定义为move_event
                Map<String, Object> behaviorData = new HashMap<>();
                behaviorData.put("timestamp", CommonUtils.getSystemTimeMillis());
                behaviorData.put("coordinate_view", event.getX() + "," + event.getY());
                behaviorData.put("coordinate_screen", event.getRawX() + "," + event.getRawY());
                behaviorData.put("pressure", String.valueOf(event.getPressure()));
                behaviorData.put("range", String.valueOf(event.getSize()));
                behaviorData.put("machine_time", String.valueOf(event.getEventTime()));
                behaviorData.put("machine_press_time", String.valueOf(event.getDownTime()));
                // Only DOWN, UP and MOVE get a click_event_type; other actions such as CANCEL are
                // still queued, just without that key.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        behaviorData.put("click_event_type", "press_event");
                        break;
                    case MotionEvent.ACTION_UP:
                        behaviorData.put("click_event_type", "lift_event");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        behaviorData.put("click_event_type", "move_event");
                        break;
                    default:
                        break;
                }
                // The application context is passed on so the background task does not hold a
                // reference to the Activity.
                enqueueBehavior(v.getContext().getApplicationContext(), uid, behaviorData);
                // Returning false leaves the event unconsumed, so the game view's own touch
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Polls exactly ARRAY_LENGTH maps and copies each entry into a JSONObject; it is called only
     * from enqueueBehavior, after that method sees more than ARRAY_LENGTH entries while holding
     * the queue lock.
     */
    private JSONArray drainBehaviors() {
        JSONArray behaviors = new JSONArray();
        for (int i = 0; i < ARRAY_LENGTH; i++) {
            Map<String, Object> behavior = behaviorQueue.poll();
            JSONObject jsBehavior = new JSONObject();
            for (Map.Entry<String, Object> entry : behavior.entrySet()) {
                try {
                    jsBehavior.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            behaviors.put(jsBehavior);
        }
        return behaviors;
    }

    private View findViewByClassRegex(ViewGroup root, String regex) {
        return findViewByClassRegexDepth(root, regex, 0);
    }

    private View findViewByClassRegexDepth(ViewGroup root, String regex, int depth) {
        // Pattern.matches needs the whole class name to match; the root is checked first, then
        // children depth first in index order, and the first match is returned.
        if (Pattern.matches(regex, root.getClass().getName())) {
            return root;
        }
        int childCount = root.getChildCount();
        View targetView;
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            // The indentation only formats the log line, which lists every child visited.
            StringBuilder tab = new StringBuilder();
            for (int j = 0; j < depth; j++) {
                tab.append("\t");
            }
            LogHelper.i(TAG, "View " + tab + child.getClass() + "@" + child.hashCode());
            if (Pattern.matches(regex, child.getClass().getName())) {
                return child;
            } else if (child instanceof ViewGroup) {
                targetView = findViewByClassRegexDepth((ViewGroup) child, regex, depth + 1);
                if (targetView != null) {
                    return targetView;
                }
            }
        }
        return null;
    }

    private void onMaxCountReached() {
        // 已达到当天最大上报次数
        LogHelper.i(TAG, "report reach max count,need dispose");
    }

    private void enqueueBehavior(final Context context, final String uid, final Map<String, Object> behaviors) {
        // The limit is checked when a touch arrives, so touches already queued can still form a
        // batch after the count reaches MAX_COUNT.
        if (isBelowMaxCount()) {
            SDKExecutorService.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    // The test outside the lock is only a cheap early exit; the size is checked
                    // again under the lock so that only one task drains a batch. With ARRAY_LENGTH
                    // of 10, the 11th queued touch triggers a drain of 10 and leaves 1 in the
                    // queue.
                    behaviorQueue.add(behaviors);
                    if (behaviorQueue.size() < ARRAY_LENGTH) {
                        return;
                    }
                    synchronized (behaviorQueue) {
                        if (behaviorQueue.size() > ARRAY_LENGTH) {
                            Map<String, Object> params = new HashMap<>();
                            // 清除behaviorQueue中的内容
                            params.put("TouchMapList", drainBehaviors());
                            reportBehaviors(params);
                            // The count is raised only after the batch is reported, and it is
                            // saved under the uid so a later initCollect on the same day resumes
                            // from it.
                            saveTodayCount(context, uid, todayCount.incrementAndGet());
                        }
                    } // synchronized
                } // run
            });
        } else {
            onMaxCountReached();
        }
    }

    private void reportBehaviors(Map<String, Object> params) {
        // 上报数据的逻辑
        RiverDataMonitor.getInstance().trackOperationEvent("game_record",params);
    }

    private int loadTodayCount(Context context, String uid) {
        // Counts are stored under the uid as key; LAST_DAY_KEY is one marker for all uids, and a
        // new day clears the whole file, so no uid keeps an earlier day's count.
        return ApplicationPrefUtils.getInt(context, SP_STORAGE_NAME, uid, 0);
    }

    private void saveTodayCount(Context context, String uid, int count) {
        ApplicationPrefUtils.setInt(context, SP_STORAGE_NAME, uid, count);
    }

    private int loadLastDay(Context context) {
        return ApplicationPrefUtils.getInt(context, SP_STORAGE_NAME, LAST_DAY_KEY, 0);
    }

    private void saveLastDay(Context context, int lastDay) {
        ApplicationPrefUtils.setInt(context, SP_STORAGE_NAME, LAST_DAY_KEY, lastDay);
    }
}
