/*
 * Buffers business events in a local database when enabled, and uploads the unreported ones once
 * the network is available. saveBizDataSync builds an entry and inserts it on the SDK executor.
 * reportBizEntries loads all unreported rows, compresses and Base64-encodes their payloads, and
 * hands them to the injected IBizQuestUtils. When the upload succeeds, those rows are marked
 * reported. pendingCount mirrors how many rows are believed unreported and gates every upload
 * attempt. init must run first: without it, the DAO and uploader stay null and every other method
 * does nothing.
 */
package com.lanrato.riversdk.core.datastore;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.common.encrypt.Base64;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.ZipUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.AppInstanceIdHelper;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @desc: SDK 业务数据统计落库逻辑，实现弱网数据缓存
 */
public class DatastorePlugin {

    private static final String TAG = "DatastorePlugin";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DatastorePlugin instance;
    private DatastoreDao   datastoreDao;
    private IBizQuestUtils bizQuestUtils;
    /**
     * Checked before each upload: at 0, checkNetReportEntries skips reporting even when rows
     * exist.
     */
    private AtomicLong     pendingCount = new AtomicLong(0);

    private DatastorePlugin() {

    }

    public static DatastorePlugin getInstance() {
        if (instance == null) {
            synchronized (DatastorePlugin.class) {
                if (instance == null) {
                    instance = new DatastorePlugin();
                }
            }
        }
        return instance;
    }

    /**
     * 对外提供触发上报待报数据的接口，可在调用方的网络切换监听里使用
     */
    @RiverLogger
    public void checkNetReportEntries(Context context) {
        LogHelper.d(TAG,"checkNetReportEntries context="+context);
        // Both conditions are needed. For example, with no network or a pending count of 0, no
        // query and no request are made.
        if (NetUtil.hasNetwork(context) && pendingCount.get() > 0) {
            LogHelper.i(TAG,"checkNetReportEntries has offline Datum need report");
            reportBizEntries(context);
        }
    }

    @RiverLogger
    public void init(final Context context,IBizQuestUtils requestUtils) {
        LogHelper.d(TAG,"init context="+context+" requestUtils="+requestUtils);
        // When this mode is off, datastoreDao and bizQuestUtils stay null, which turns saving and
        // reporting into no-ops.
        if (!LoginCacheManager.INSTANCE.isOpenLeisureMode()) {
            return;
        }

        datastoreDao = new DatastoreDao(context);
        bizQuestUtils = requestUtils;

        // The steps run in order on one task. The count is loaded first so pendingCount is set
        // before the network check reads it. Rows already at status 1 are then removed, and only
        // afterwards is the network listener registered.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                //查询离线数据个数
                hasUnconsumedEntries();

                //检测网络状态,尝试丢离线数据上报
                checkNetReportEntries(context);

                //删除已上报离线数据
                delConsumedBizEntries();

                //监听网络变化状态
                NetworkStateManager.getInstance().registerNetworkChangeListener(new DatastoreNetworkListener());
            }
        });
    }

    /**
     *
     * @param type 业务数据场景值
     * @param requestEntity 待落库的请求参数
     */
    public void saveBizDataSync( final String type, final RequestEntity requestEntity) {
        if (datastoreDao == null || requestEntity == null) {
            return;
        }
        LogHelper.d(TAG,"saveBizDataSync type:"+type+" uniqueId:"+requestEntity.getValue("timeStamp"));
        // Incremented before the asynchronous insert, so a network check running in between may
        // find the counter above 0 while the row is not yet in the table.
        pendingCount.incrementAndGet();
        final BizDataEntry dataEntry = buildBizDataEntry(type,requestEntity);
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                saveBizEntry(dataEntry);
            }
        });
    }

    /**
     * 查询db中待报数据个数
     * @return
     */
    @WorkerThread
    private boolean hasUnconsumedEntries() {
        // Only overwrites pendingCount when rows exist, so a count of 0 or a failed query leaves
        // the counter unchanged.
        if (datastoreDao != null) {
            long dataSize = datastoreDao.getBizDataCountByStatus(0);
            if (dataSize > 0) {
                pendingCount.set(dataSize);
                LogHelper.i(TAG,"exist UnConsume Entries size:"+pendingCount.get());
                return true;
            }
        }
        return false;
    }

    /**
     * 查询db中待报数据
     * @return
     */
    private Map<String, String> loadUnconsumedEntries() {
        Map<String, String> bizDataEntries = datastoreDao.getBizDataEntries();

        // An empty result becomes null, which reportBizEntries passes on to encoding unchanged.
        if (bizDataEntries == null || bizDataEntries.size() == 0) {
            LogHelper.d(TAG,"reportBizEntries-bizDataEntries empty, break func");
            return null;
        }

        return bizDataEntries;
    }

    /**
     *
     * @param dataEntry 待入库离线数据
     */
    @WorkerThread
    private void saveBizEntry(BizDataEntry dataEntry) {
        if (datastoreDao != null) {
            datastoreDao.insertBizEntry(dataEntry);
        }
    }

    /**
     * 异步更新离线数据状态
     * @param consumedDatum
     */
    private void markEntriesConsumedAsync(final Map<String, String> consumedDatum) {
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                markEntriesConsumed(consumedDatum);
            }
        });
    }

    /**
     * 构建db存储的离线数据entry
     * @param type
     * @param requestEntity
     * @return
     */
    private BizDataEntry buildBizDataEntry(String type,RequestEntity requestEntity) {
        // Mutates the caller's RequestEntity, so the added type is inside the serialized payload
        // and also stays on the original object.
        requestEntity.put("type",type);        //添加场景值类型
        String bizDataJson = requestEntity.toString();

        BizDataEntry bizDataEntry = new BizDataEntry();
        bizDataEntry.setEventType(type);
        // The timestamp becomes the key later used to mark and delete this row, so requests
        // without a distinct timeStamp share one key.
        bizDataEntry.setTimestamp(requestEntity.getValue("timeStamp"));
        bizDataEntry.setUserId(requestEntity.getValue("uid"));
        bizDataEntry.setServerId(requestEntity.getValue("gameServerId"));
        bizDataEntry.setRoleId(requestEntity.getValue("roleId"));
        bizDataEntry.setData(bizDataJson);
        // Repeats the event type already set above; it has no further effect.
        bizDataEntry.setEventType(type);

        return bizDataEntry;
    }

    /**
     * 上报离线数据
     * @param context
     */
    @RiverLogger
    private void reportBizEntries(final Context context) {
        LogHelper.d(TAG,"reportBizEntries context="+context);
        if (datastoreDao == null
                || bizQuestUtils == null) {
            return;
        }

        //查询db待报离线数据，无数据时为null
        final Map<String, String> bizDataEntries = loadUnconsumedEntries();

        // Encoding runs on the executor, but this thread blocks for up to 3000 ms waiting for it.
        SDKExecutorService executorService = SDKExecutorService.getInstance();
        Callable<String> task = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return encodeEntries(bizDataEntries);
            }
        };
        Future<String> future = executorService.executeAsync(task, null);
        String reportData = null;
        try {
            reportData = future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException exception) {
            LogHelper.exception(TAG, exception);
        } catch (Exception exception) {
            LogHelper.exception(TAG, exception);
        }
        // Reached as null when encoding failed, timed out or was cancelled, including when no
        // unreported rows were loaded. In that case no request is sent and the rows stay at status
        // 0 for the next attempt.
        if (reportData == null) {
            return;
        }

        bizQuestUtils.reportOfflineDatum(context, reportData, new ResultCallback<String>() {
            @Override
            public void onError( int i, String errorMsg ) {
                LogHelper.i(TAG,"reportOfflineDatum onError errorMsg:"+errorMsg);
            }

            @Override
            public void onFailure( int i, String s ) {
            }

            @Override
            public void onSuccess( int i, String jsonObject ) {
                LogHelper.i(TAG,"reportOfflineDatum onSuccess,then update datastore");
                // Marks exactly the timestamps that were encoded, not rows inserted after the
                // load.
                markEntriesConsumedAsync(bizDataEntries); //更新数据上报状态
            }
        });
    }


    /**
     * SDK缓存上报-压缩编码
     * @param dataEntries
     */
    private String encodeEntries(Map<String, String> dataEntries) {
        //对离线data进行encode-原始字符串拼接
        StringBuilder rawDatum = new StringBuilder();
        // Each payload is followed by the platform line separator. For example, payloads A and B
        // give "A\nB\n" before compression, in map iteration order.
        for (Map.Entry<String, String> pair : dataEntries.entrySet()) {
            rawDatum.append(pair.getValue())
                    .append(System.getProperty("line.separator"));
        }

        LogHelper.w(TAG, "encodeBizDatum reportData before compress size:" + rawDatum.length());
        // The joined text is compressed and then Base64-encoded into a single string for the
        // request body.
        String base64Str = Base64.encode(ZipUtils.compress(rawDatum.toString()));
        return base64Str;
    }


    private void delConsumedBizEntries() {
        if (datastoreDao == null) {
            return;
        }

        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TAG, "execute delConsumedBizEntriesSync");
                // Deletes rows whose timestamp matches any row already marked as reported.
                datastoreDao.delBizDatum(1);                //已上报数据删除db操作
            }
        });
    }

    /**
     * AppInstanceId上报
     */
    private void reportAppInstanceId(Context ctx) {
        AppInstanceIdHelper.getAndReport(ctx);
    }

    /**
     * 更新db中离线数据状态
     * @param consumedDatum
     */
    private void markEntriesConsumed(Map<String, String> consumedDatum) {
        if (datastoreDao == null || consumedDatum == null || consumedDatum.size() <= 0) {
            return;
        }

        LogHelper.d(TAG,"updateBizEntriesConsumeStatusSync consumedDatum size:"+consumedDatum.size());
        for (Map.Entry<String, String> pair : consumedDatum.entrySet()) {
            String uniqueId = pair.getKey();
            datastoreDao.updateBizEntryStatus(uniqueId);
        }

        // Subtracts the number of reported entries from the counter. For example, 5 pending and 3
        // reported leaves 2. Entries saved meanwhile are counted separately through
        // incrementAndGet.
        pendingCount.addAndGet(-consumedDatum.size());
    }

    /**
     * 监听网络恢复
     */
    private class DatastoreNetworkListener implements NetworkStateManager.OnNetworkChangedListener {
        @Override
        public void onConnected() {
            LogHelper.d(TAG,"DatastoreNetworkListener onConnected");
            // Uses the application context from the proxy because the listener has no context of
            // its own.
            Context context = RiverSDKApplicationProxy.getContext();
            checkNetReportEntries(context);
            // Runs on every reconnect, even when no offline rows are pending.
            reportAppInstanceId(context);
        }

        @Override
        public void onDisconnected() {

        }
    }
}
