/*
 * Records steps reported by the web UI and groups them by operation type, along with the outside
 * hosts the web view visits, then sends them as custom_sdk_ui events. addOperation parses each
 * JSON step into a WebOperationNode and queues it for a background writer that stores it through
 * WebOperationsDao. If the step carries a type, addOperation also makes that type current and
 * appends the step to mOperationMap. interceptUrl adds hosts to the current type's list.
 * reportThirdPartPayResult reports one type and clears it. reportOperations reports the in-memory
 * map, and reportExistedOperations reports the stored nodes; both then clear memory and stored
 * rows.
 */
package com.lanrato.riversdk.core.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.TimeUtil;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WebOperationTrackManager {

    public static final String TAG = "WebOperationTrackManager";

    private static final String TYPE = "type";
    private static final String EVENT = "event";
    private static final String EXTENTPARAM = "extentParam";
    private static final String RESULT = "result";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";

    /**
     * Set only by addOperation when a step has a non-empty type, and cleared by
     * reportThirdPartPayResult and reset.
     */
    private String mCurrentOperationType; // current operation which is processing.

    /**
     * Maps an operation type to its entries: "event|extentParam" strings from addOperation,
     * followed by hosts from interceptUrl.
     */
    private Map<String, List<String>> mOperationMap = new HashMap<>();
    private String mBaseUrl;
    /**
     * Unbounded hand-off between callers of addOperation and the single writer loop started by
     * startRecordOprations.
     */
    private BlockingDeque<WebOperationNode> mOperationQueue
            = new LinkedBlockingDeque<>();
    /**
     * Marks that the writer loop has already been submitted, so later calls do not start another
     * one.
     */
    private AtomicBoolean mIsStartOperate = new AtomicBoolean(false); // start recording operation

    private volatile static WebOperationTrackManager instance = null;

    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    private WebOperationTrackManager() {
    }

    /**
     * Runs on the executor thread at the end of reportOperations. deleteBefore with the current
     * time removes the stored rows written before this point.
     */
    private void reset() {
        mOperationMap.clear();
        mCurrentOperationType = null;
        WebOperationsDao.getInstance().deleteBefore(System.currentTimeMillis());
    }

    public synchronized void addOperation(String operationStr) {
        LogHelper.i(TAG, "addOperation");
        String type = null;
        try {
            JSONObject jsonObject = new JSONObject(operationStr);
            // optString returns an empty string for a missing key, so a step without a type is
            // still queued and stored but is not added to mOperationMap.
            type = jsonObject.optString(TYPE);
            String event = jsonObject.optString(EVENT);
            String extentParam = jsonObject.optString(EXTENTPARAM);
            WebOperationNode operationNode = new WebOperationNode(type, event, extentParam, TimeUtil.geCurrentFormatTime());
            mOperationQueue.add(operationNode);
            // The writer loop starts lazily on the first recorded step.
            startRecordOprations();

            // When user starts a new operation.
            if (!TextUtils.isEmpty(type)) {
                mCurrentOperationType = type;
                addOperation(operationNode, mOperationMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean existOperations() {
        return mOperationMap.size() > 0;
    }

    public synchronized void interceptUrl(String baseUrl) {
        // Both the visited URL and the SDK base URL must be set; before setSDKBaseUrl is called,
        // no hosts are ever recorded.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(mBaseUrl)) {
            return;
        }
        Uri uri = Uri.parse(baseUrl);
        String host = uri.getHost();
        // Matching is by substring, so any host that contains mBaseUrl is treated as the SDK's own
        // host and skipped.
        if (host == null || host.contains(mBaseUrl)) {
            return;
        }
        List<String> operateList = mOperationMap.get(mCurrentOperationType);
        // A host is recorded only when the current type already has a list, and the same host is
        // never added twice to one list.
        if (operateList != null && !operateList.contains(host)) {
            operateList.add(host);
        }
    }

    public void reportExistedOperations() {
        LogHelper.i(TAG, "reportExistedOperations");
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The cutoff is taken before the query, so only nodes stored before this moment
                // are rebuilt and reported.
                long deadline = System.currentTimeMillis();
                List<WebOperationNode> existedOperations =
                        WebOperationsDao.getInstance().queryListBefore(deadline);
                if (existedOperations.size() == 0) {
                    return;
                }
                LogHelper.i(TAG, "existedOperations size=" + existedOperations.size());
                // The map is rebuilt from storage independently of mOperationMap; addOperation
                // skips stored nodes that have no type.
                Map<String, List<String>> existedOperationMap = new HashMap<>();
                for (WebOperationNode node : existedOperations) {
                    addOperation(node, existedOperationMap);
                }
                // Calls reportOperations, which ends in reset, so the in-memory map and current
                // type are cleared as well.
                reportOperations(existedOperationMap);
            }
        });
    }

    public void reportOperations() {
        reportOperations(mOperationMap);
    }

    public synchronized void reportThirdPartPayResult(final String resutJson) {
        LogHelper.i(TAG, "reportThirdPartPayResult");
        try {
            // Gson parses the result into a Map. A missing "type" makes the cast yield null, and
            // the isEmpty call then throws into the catch below, so nothing is reported.
            Map<String, Object> map = GsonWrapper.getGson().fromJson(resutJson, Map.class);
            final String type = (String) map.get(TYPE);
            if (type.isEmpty()) {
                return;
            }

            List<String> operations = mOperationMap.get(type);
            // report trade result and operations.
            Map<String, Object> params = new HashMap<>();
            params.put("operations", operations);
            // putAll runs after "operations" is set, so a result field named "operations" replaces
            // the recorded list.
            params.putAll(map);

            // The event name is the operation type itself.
            RiverDataMonitor.getInstance().trackEvent(
                    "custom_sdk_ui",
                    type,
                    params);

            // remove current operation.
            mOperationMap.remove(type);
            mCurrentOperationType = null;

            // delete stored operations by operation type.
            SDKExecutorService.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    // Deleting the stored rows of this type keeps reportExistedOperations from
                    // reporting this operation again.
                    WebOperationsDao.getInstance().deleteBy(type);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSDKBaseUrl(String sdkBaseUrl) {
        mBaseUrl = sdkBaseUrl;
    }

    public void startRecordOprations() {
        if (!mIsStartOperate.get()) {
            LogHelper.i(TAG, "startRecordOprations");
            SDKExecutorService.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    // The loop runs for the life of the process on one executor thread. An
                    // interrupt is only printed and the loop goes on waiting.
                    while (true) {
                        try {
                            WebOperationNode operationNode = mOperationQueue.take();
                            WebOperationsDao.getInstance().insert(operationNode);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mIsStartOperate.set(true);
        }
    }

    /**
     * Runs on the executor, so the caller returns at once. Each type becomes one event that
     * carries its list.
     */
    private void reportOperations(final Map<String, List<String>> operationMap) {
        LogHelper.i(TAG, "reportOperations");
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                synchronized (WebOperationTrackManager.this) {
                    Set<String> operations = operationMap.keySet();
                    for (String operation : operations) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("operations", operationMap.get(operation));
                        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",
                                operation,
                                params);
                    }
                    // reset clears mOperationMap even when a different map was reported, and also
                    // deletes stored rows up to now.
                    reset();
                }
            }
        });
    }

    /**
     * Example: a node with operation "click" and extentParam "btn" appends "click|btn". With an
     * empty extentParam it appends just "click".
     */
    private void addOperation(WebOperationNode node, Map<String, List<String>> operation) {
        // Nodes without a type are ignored here, which is how both callers filter untyped steps.
        if (!TextUtils.isEmpty(node.getType())) {
            List<String> operateList = operation.get(node.getType());
            if (operateList == null) {
                operateList = new ArrayList<>();
                operation.put(node.getType(), operateList);
            }
            StringBuilder operateBuilder = new StringBuilder(node.getOperation());
            if (!node.getExtentParam().isEmpty()) {
                operateBuilder.append("|");
                operateBuilder.append(node.getExtentParam());
            }
            operateList.add(operateBuilder.toString());
        }
    }
}
