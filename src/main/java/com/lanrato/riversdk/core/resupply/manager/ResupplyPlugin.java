/*
 * Keeps store purchase records and SDK order records in step across two in-memory maps, a
 * DAO-backed database and a queue of DeliverTasks, so that purchases that are paid but not yet
 * delivered are sent to the server again. init must run first: it creates the DAO and then, on the
 * shared executor, loads purchases and orders, builds tasks and trims failed orders. Most public
 * methods hand their work to SDKExecutorService and call a private *Sync method, which writes the
 * memory map first and the database second. dispatchTask takes the queue head, and deliverTask
 * runs it and then calls dispatchTask again, so one dispatch drains the queue on the current
 * thread. Tasks a user confirms through showResupplyDialog go to the queue head, and all other
 * tasks go to the tail.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.IServerPurchaseAction;
import com.lanrato.riversdk.core.purchase.manager.PurchaseBuinessHolder;
import com.lanrato.riversdk.core.purchase.manager.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.callback.ResupplyBtnListener;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.db.ResupplyDao;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ServerResult;
import com.lanrato.riversdk.core.resupply.task.DeliverTask;
import com.lanrato.riversdk.core.resupply.task.NewResupplyTask;
import com.lanrato.riversdk.core.resupply.util.ResupplyDaoHelper;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * OrderInfo center between server and SDK
 *
 * To keep order state consistency during game lifecycle.
 */
public class ResupplyPlugin {

    private static final String TAG = "ResupplyPlugin";

    /**
     * volatile is required by the double-checked locking in getInstance, so that no thread sees a
     * half-built instance.
     */
    private static volatile ResupplyPlugin instance;

    /**
     * Guards trimFailedOrdersInMemory when putOrderInfoInMemory calls it, so two threads that
     * reach the size limit together do not trim at the same time.
     */
    private final Object lock = new Object();

    /**
     * Null until init runs; loadOrderInfos and loadStorePurchaseData return early while it is
     * null.
     */
    private ResupplyDao resupplyDao;

    /**
     * deliverTask puts a failed task back in the queue only while needRetry() is true and
     * getResupplyTime() is below this value.
     */
    private static final int MAX_RESUPPLY_TIMES = 2;

    /**
     * Row limit passed to resupplyDao.getOrderInfos when init loads orders; which rows come back
     * is decided by the DAO.
     */
    private static final int ORDER_QUERY_LIMIT = 15;
    /**
     * Used twice: putOrderInfoInMemory trims memory when the map holds at least 20 orders, and
     * trimFailedOrdersInDb keeps at most 20 database rows with status -1.
     */
    private static final int MAX_MEMORY_ORDERS = 20;

    /**
     * 半个月过期
     */
    private static final long EXPIRY_MILLIS = 15 * 24 * 60 * 60 * 1000L;
    /**
     * At most 10 failed orders are removed per in-memory trim; for example, 20 orders that all
     * have status -1 drop to 10, and the pending put then makes 11.
     */
    private static final int MAX_REMOVE_BATCH = 10;


    /**
     * 任务调度，排队队列
     * 每个 DeliverTask 对应一个订单信息
     * 订单信息来自于：OrderInfo 和 StorePurchaseData  即： android_order_info 和 google_purchase_data
     * 任务执行顺序：
     * 1. 首次添加任务，走普通流程，提供给外部调用addTask或addTaskBatch通知
     * 2. 主动补发，走特权流程，如添加到队列头部，提供给外部调用showResupplyDialog
     */
    private final Deque<DeliverTask> taskQueue = new LinkedBlockingDeque<>();
    /**
     * 运行中的task，防止多线程操作
     */
    private final Queue<DeliverTask> runningTasks = new ConcurrentLinkedQueue<>();

    /**
     * 订单内存 map
     * {@see android_order_info表}
     */
    private final Map<String, OrderInfo> memoryOrders = new ConcurrentHashMap<>(32);

    /**
     * StorePurchaseData缓存 map
     * {@see google_purchase_data表}
     */
    private final Map<String, StorePurchaseData> purchaseDataMap = new ConcurrentHashMap<>();

    /**
     * Private so that all callers share the one instance from getInstance.
     */
    private ResupplyPlugin() {
    }


    /**
     * Double-checked locking: the synchronized block runs only until the first instance exists,
     * and the second null check stops two racing threads from both creating one.
     */
    public static ResupplyPlugin getInstance() {
        if (instance == null) {
            synchronized (ResupplyPlugin.class) {
                if (instance == null) {
                    instance = new ResupplyPlugin();
                }
            }
        }

        return instance;
    }

    /**
     * Copies the live map into a list so that sorting does not touch the ConcurrentHashMap, then
     * removes entries from the live map by transId. Entries that other threads add meanwhile are
     * kept.
     */
    private void trimFailedOrdersInMemory(){
        int count = 0;
        List<OrderInfo> temList = new ArrayList<>();
        temList.addAll(memoryOrders.values());
        // Uses OrderInfo's own Comparable ordering; the loop walks backwards, so the failed orders
        // at the end of that order are removed first.
        Collections.sort(temList);
        int size = temList.size();
        for(int i = size - 1; i >= 0; --i){
            if(count == MAX_REMOVE_BATCH){
                break;
            }
            // Only status -1 orders are candidates; orders in any other status are never evicted
            // by this trim.
            if(temList.get(i).getStatus() == -1){
                memoryOrders.remove(temList.get(i).getTransId());
                count++;
            }
        }
    }

    /**
     * 初始化，全局调度器
     *
     * @param context 上下文
     */
    @RiverLogger
    public void init(final Context context) {
        LogHelper.d(TAG, "init context=" + context);
        // Must be set before the background job below and before any other method reaches the
        // database.
        resupplyDao = new ResupplyDao(context);

        // The steps run in order. Purchases are loaded before orders, and both come before
        // enqueueDeliverTasks, because buildDeliverTask looks orders up by each purchase's
        // developer payload. init does not dispatch, so the loaded tasks wait for
        // handleEnterServer or for a later addTask or addTaskBatch.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                //1.加载订单信息
                loadStorePurchaseData();
                //2.加载订单详情
                loadOrderInfos();
                //3.补发单初始化
                enqueueDeliverTasks(null);
                //4.删除过多的失败单
                trimFailedOrdersInDb();
            }
        });
    }

    /**
     * 接入google play时需要使用的方法
     *
     * @param storePurchaseData
     */
    @RiverLogger
    public void addTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);
        // A null purchase is ignored before anything is scheduled.
        if(storePurchaseData == null){
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A purchase whose origin MD5 is already known is ignored completely, with no new
                // task and no dispatch, so repeated store callbacks for one purchase do nothing.
                if (purchaseDataMap.containsKey(storePurchaseData.getOriginMD5())) {
                    return;
                }
                // The save is skipped when the data is invalid. enqueueDeliverTasks then rebuilds
                // tasks for every purchase in the map, not only this one, and dispatchTask starts
                // draining the queue on this executor thread.
                saveStorePurchaseDataSync(storePurchaseData);
                enqueueDeliverTasks(null);
                //执行
                dispatchTask();
            }
        };

        SDKExecutorService.getInstance().submit(runnable);
    }

    public void addTaskBatch(List<StorePurchaseData> storePurchaseDataList) {
        // Same as the three-argument form with dispatch on and the default task factory.
        addTaskBatch(storePurchaseDataList, true);
    }


    public void checkUnDeliverOrder() {
        // The returned list is discarded; the call is made for its side effect of re-queuing and
        // dispatching undelivered purchases.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                getAllUnDeliverOrderInMemo();
            }
        });
    }

    /**
     * 接入google play时需要使用的方法
     * 补全订单的用户和角色信息，保证订单完整性
     */
    public void completedUserAndRoleInfoIfNeed(final OrderInfo orderInfo,
                                               final RoleData roleData, final String uid,
                                               final String loginAccount) {
        // Fills role data only when all four inputs are present and the order lacks a server id or
        // role id. The fields are set on the caller's object right away, and only the database
        // write is asynchronous.
        if (orderInfo != null && roleData != null && !roleData.isNull()
                && !StringVerifyUtil.isEmpty(uid) && !StringVerifyUtil.isEmpty(loginAccount)) {
            if (StringVerifyUtil.isEmpty(orderInfo.getServerId())
                    || StringVerifyUtil.isEmpty(orderInfo.getRoleId())) {
                orderInfo.setServerId(roleData.getServerId());
                orderInfo.setRoleId(roleData.getRoleId());
                orderInfo.setRoleName(roleData.getRoleName());
                orderInfo.setRoleLevel(roleData.getRoleLevel());
                orderInfo.setUserId(uid);
                orderInfo.setLoginAccount(loginAccount);

                SDKExecutorService.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        updateOrderRoleInfoSync(orderInfo);
                    }
                });
            }
        }
    }

    /**
     * @return 所有未发货订单
     */
    public List<OrderInfo> getAllUnDeliverOrderInMemo() {
        // Pairs each purchase with its in-memory order through developer payload equals transId.
        // Status below 1 (for example 0 or -1) counts as undelivered. A purchase whose order is
        // not in memory is skipped; the database is not consulted.
        List<OrderInfo> orderInfos = new ArrayList<>();
        List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
        if (purchaseDataMap.isEmpty()) {
            return orderInfos;
        }
        for (Map.Entry<String, StorePurchaseData> en : purchaseDataMap.entrySet()) {
            StorePurchaseData data = en.getValue();
            String transId = data.getDeveloperPayload();
            OrderInfo orderInfo = memoryOrders.get(transId);
            if (orderInfo != null && orderInfo.getStatus() < 1) {
                storePurchaseDataList.add(data);
                orderInfos.add(orderInfo);
            }
        }

        if (!storePurchaseDataList.isEmpty()) {
            // Every entry is already in purchaseDataMap, so addTaskBatch saves nothing new; the
            // effect is to re-enqueue and dispatch.
            addTaskBatch(storePurchaseDataList);
        }

        return orderInfos;
    }

    /**
     * @param transId for {@link OrderInfo} transId
     * @return {@link OrderInfo}
     */
    @RiverLogger
    public OrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);
        // An empty transId returns null without touching memory or the database.
        if(StringVerifyUtil.isEmpty(transId)){
            return null;
        }
        // Memory is checked first. An order found only in the database is returned but not cached
        // into memoryOrders.
        return memoryOrders.get(transId) != null ? memoryOrders.get(transId) :
                ResupplyDaoHelper.getOrderInfoByTransId(resupplyDao, transId);
    }

    @RiverLogger
    public void handleEnterServer(final Activity activity) {
        LogHelper.d(TAG, "handleEnterServer activity=" + activity);
        // The activity is only logged; an empty queue means no executor job is started.
        if (isTaskQueueEmpty()) {
            return;
        }
        dispatchTaskAsync();
    }

    @RiverLogger
    public void removeOrderAndPurData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "removeOrderAndPurData data=" + storePurchaseData);
        // Runs on the executor; both the order row and the purchase row are removed, with the
        // order looked up by the purchase's developer payload.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                removeOrderAndDataSync(storePurchaseData);
            }
        });
    }

    @RiverLogger
    public void removeOrderInfo(final String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + sdkOrderId);
        // The argument is used as the transId key both for memoryOrders and for the database
        // delete.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(sdkOrderId);
            }
        });
    }

    @RiverLogger
    public void saveStorePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
        // Unlike addTask, there is no MD5 check and no task is built; the purchase is only stored,
        // and invalid data is dropped by the Sync method.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                saveStorePurchaseDataSync(storePurchaseData);
            }
        });
    }

    /**
     * 为缺少 developerPayload 的购买数据匹配订单
     *
     * @return 是否匹配成功
     */
    @RiverLogger
    public boolean setDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);
        // Runs on the caller's thread, including the DAO match. Returns true only when the
        // purchase is non-null, its payload is empty, and the DAO matched some order. The payload
        // is written only when that order also passes isValid.
        return storePurchaseData != null && !StringVerifyUtil.isNotEmpty(storePurchaseData.getDeveloperPayload())
                && fixMissingDeveloperPayload(storePurchaseData) != null;
    }

    @RiverLogger
    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + storePurchaseData);
        // Copies the consume status into the known purchase; a purchase not yet in memory is saved
        // as new.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                updateStorePurchaseDataSync(storePurchaseData);
            }
        });
    }

    @RiverLogger
    public void updateOrderStatus(final String transId, final int status) {
        LogHelper.d(TAG, "updateOrderStatus transId=" + transId + " status=" + status);
        // Out-of-range status values are dropped by updateOrderStatusSync, so no write happens.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(transId, status);
            }
        });
    }

    /**
     *
     * @param orderInfo
     */
    @RiverLogger
    public void updateOrderStatusOrInsert(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderStatusOrInsert orderInfo=" + orderInfo);
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Reads the database rather than memory to decide between inserting and updating,
                // so an order kept only in memory still counts as new here.
                if(orderInfo == null){
                    return;
                }
                OrderInfo oldOrderInfo =
                        ResupplyDaoHelper.getOrderInfoByTransId(resupplyDao,orderInfo.getTransId());
                if(oldOrderInfo == null){
                    // On this executor thread saveOrderInfoIfNeed puts the order in memory and
                    // submits one more job for the insert.
                    saveOrderInfoIfNeed(orderInfo);
                }else{
                    // Product details are copied only to fill a gap: old details missing or
                    // invalid and new details valid. Valid stored details are never overwritten.
                    if(!hasValidProductDetails(oldOrderInfo) && hasValidProductDetails(orderInfo)){
                        ResupplyDaoHelper.updateProductDetailsByTransId(resupplyDao,
                                orderInfo.getTransId(),
                                orderInfo.getProductId(),
                                orderInfo.getProductDetails().getPriceMicros(),
                                orderInfo.getProductDetails().getCurrencyCode());
                    }
                    // The status is written whether or not product details changed.
                    updateOrderStatusSync(orderInfo.getTransId(), orderInfo.getStatus());
                }
            }
        });
    }

    /**
     * update product_id,price_micros, currency_code
     * @param transId
     * @param productId
     * @param localMoney
     * @param localCurrency
     */
    @RiverLogger
    public void updateProductDetailsAsync(final String transId, final String productId,
                                          final String localMoney, final String localCurrency){
        LogHelper.d(TAG, "updateProductDetailsAsync transId=" + transId + " productId=" + productId
                + " localMoney=" + localMoney + " localCurrency=" + localCurrency);
        // Writes only the database row; an OrderInfo already in memoryOrders keeps its old product
        // fields.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                ResupplyDaoHelper.updateProductDetailsByTransId(resupplyDao,
                        transId, productId, localMoney, localCurrency);
            }
        });
    }

    /**
     * update sdk_order_id
     * @param transId
     * @param orderId
     */
    @RiverLogger
    public void updateSDKOrderIdAsync(final String transId, final String orderId){
        LogHelper.d(TAG, "updateSDKOrderIdAsync transId=" + transId + " orderId=" + orderId);
        // Database only, like updateProductDetailsAsync; the memory copy is not changed.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                ResupplyDaoHelper.updateSDKOrderIdByTransId(resupplyDao, transId, orderId);
            }
        });
    }

    @RiverLogger
    public void saveOrderInfoIfNeed(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo=" + orderInfo);
        // Invalid orders are rejected before memory or the database is touched.
        if(!isValidOrder(orderInfo)){
            LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo invalid!!!");
            return;
        }

        // An order already in memory is not saved again. An order that is only in the database
        // still passes, and saveOrderInfoSync then sees the row and skips the insert.
        if(memoryOrders.containsKey(orderInfo.getTransId())){
            LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo already put!!!");
            return;
        }

        //有效订单一律入内存
        putOrderInfoInMemory(orderInfo);

        // The memory put is synchronous, so lookups right after this call find the order while the
        // insert is still pending on the executor.
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                saveOrderInfoSync(orderInfo);
            }
        });
    }

    @RiverLogger
    private boolean saveOrderInfoSync(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfoSync orderInfo=" + orderInfo);
        boolean save = false;
        // Returns true only when no row with this transId existed and one was inserted; an
        // existing row is left as it is, not updated.
        if (ResupplyDaoHelper.getOrderInfoByTransId(resupplyDao,
                orderInfo.getTransId()) == null) {
            ResupplyDaoHelper.insertOrderInfo(resupplyDao, orderInfo);
            save = true;
        }
        return save;
    }


    /**
     * 全局调度的一部分
     * 加载 orderInfo to memory
     */
    private void loadOrderInfos(){
        // Orders are put straight into the map with no validity check and no size trim.
        if(resupplyDao == null){
            return;
        }

        List<OrderInfo> orderInfos = resupplyDao.getOrderInfos(ORDER_QUERY_LIMIT);
        if(orderInfos != null && orderInfos.size() != 0){
            for(OrderInfo info : orderInfos){
                memoryOrders.put(info.getTransId(), info);
            }
        }
    }

    /**
     * 全局调度的一部分
     * 加载 storePurchaseData to memory
     */
    private void loadStorePurchaseData() {
        if(resupplyDao == null){
            return;
        }

        // Keyed by origin MD5, the same key that addTask, addTaskBatch and the update methods use
        // to find or dedupe a purchase.
        List<StorePurchaseData> storePurchaseDataList = resupplyDao.getAllStorePurchaseData();
        if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
            return;
        }

        for (StorePurchaseData data : storePurchaseDataList) {
            purchaseDataMap.put(data.getOriginMD5(), data);
        }
    }

    private boolean isTaskQueueEmpty() {
        return taskQueue.isEmpty();
    }

    public void addTaskBatch(List<StorePurchaseData> storePurchaseDataList, boolean dispatch) {
        // Delegates with a null factory, so buildDeliverTask falls back to DEFAULT_TASK_FACTORY.
        addTaskBatch(storePurchaseDataList, dispatch,null);
    }

    @RiverLogger
    public void addTaskBatch(final List<StorePurchaseData> storePurchaseDataList, final boolean dispatch,
                             final TaskFactory factory) {
        LogHelper.d(TAG, "addTaskBatch storePurchaseDataList=" + storePurchaseDataList +
                " dispatch=" + (dispatch ? 1 : 0) + " factory=" + factory);
        // Null or empty lists return before any job is submitted.
        if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Walks from last to first and saves only purchases whose MD5 is unknown. The
                // order of tasks comes later from purchaseDataMap iteration in
                // enqueueDeliverTasks, not from this list.
                for (int i = storePurchaseDataList.size() - 1; i >= 0; --i) {
                    StorePurchaseData data = storePurchaseDataList.get(i);
                    if (!purchaseDataMap.containsKey(data.getOriginMD5())) {
                        saveStorePurchaseDataSync(data);
                    }
                }
                enqueueDeliverTasks(factory);
                // With dispatch false the tasks wait in the queue, for example until
                // handleEnterServer.
                if (dispatch) {
                    dispatchTask();
                }
            }
        };

        SDKExecutorService.getInstance().submit(runnable);
    }

    private boolean isAsyncTransId(String transId){
        // Decides the async purchase mode in resolvePurchaseMode when an order has no mode of its
        // own.
        return PurchaseUtils.isAsyncTransId(transId);
    }

    /**
     * 根据 transId 删除 orderInfo
     *
     * @param transId orderInfo业务id
     */
    @RiverLogger
    private void removeOrderInfoSync(String transId) {
        LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + transId);
        // An empty transId returns early, so neither the memory map nor the database is touched.
        if(StringVerifyUtil.isEmpty(transId)){
            return;
        }
        memoryOrders.remove(transId);
        ResupplyDaoHelper.delOrderInfoByTransId(resupplyDao, transId);
    }

    /**
     * 数据库中失败单超过上限时，删除多余部分
     */
    private void trimFailedOrdersInDb(){
        // Counts status -1 rows and deletes the excess; for example, 27 failed rows gives
        // delOrderInfos(-1, "0", 7), which leaves 20. The long count is narrowed to int before the
        // comparison.
        long physicalCount = resupplyDao.getOrdersCountByStatus(-1);
        int realCount = (int)physicalCount;
        if(realCount > MAX_MEMORY_ORDERS){
            resupplyDao.delOrderInfos(-1, "0", realCount - MAX_MEMORY_ORDERS);
        }
    }

    /**
     * 删除 distData 所有数据
     *
     * @param distData
     */
    @RiverLogger
    private void removeStorePurchaseDataSync(StorePurchaseData distData) {
        LogHelper.d(TAG, "removeStorePurchaseDataSync storePurchaseData=" + distData);
        // The memory entry is removed by origin MD5, but the database row is removed by store
        // order id plus purchase token.
        purchaseDataMap.remove(distData.getOriginMD5());
        ResupplyDaoHelper.delStorePurchaseData(resupplyDao, distData.getOrderId(),
                distData.getPurchaseToken());
    }


    private void dispatchTaskAsync() {
        // Moves dispatching off the caller's thread, so handleEnterServer returns before any
        // delivery runs.
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dispatchTask();
            }
        });
    }

    @RiverLogger
    private void putOrderInfoInMemory(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
        // Invalid orders never enter memory, which keeps getOrderInfoByTransId and the status
        // updates working only on orders with usable ids.
        if(!isValidOrder(orderInfo)){
            return;
        }
        // The trim runs, under lock, only when the size is at least MAX_MEMORY_ORDERS at this
        // moment; the put below goes ahead whether or not anything was removed.
        if(memoryOrders.size() >= MAX_MEMORY_ORDERS){
            synchronized (lock){
                trimFailedOrdersInMemory();
            }
        }
        // A put with an existing transId replaces the cached object, so later status changes apply
        // to this instance.
        memoryOrders.put(orderInfo.getTransId(), orderInfo);
    }

    @RiverLogger
    private void updateOrderInfoSync(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderInfoSync orderInfo=" + orderInfo);
        if(!isValidOrder(orderInfo)){
            return;
        }

        // Memory is refreshed before the full database row update, so readers see the new values
        // at once.
        putOrderInfoInMemory(orderInfo);

        ResupplyDaoHelper.updateOrderInfo(resupplyDao, orderInfo);
    }

    @RiverLogger
    private void updateOrderRoleInfoSync(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderRoleInfoSync orderInfo=" + orderInfo);
        if(!isValidOrder(orderInfo)){
            return;
        }
        // Only the role columns are written to the database, but the whole object replaces the
        // cached entry.
        putOrderInfoInMemory(orderInfo);
        ResupplyDaoHelper.updateOrderRoleData(resupplyDao, orderInfo);
    }

    /**
     * 判断订单是否过期
     */
    private boolean isPendingOrderExpired(StorePurchaseData distData) {
        // Null data counts as not expired.
        if (distData == null) {
            return false;
        }

        boolean isExpire = false;
        long curTimestamp = System.currentTimeMillis();
        // Prefers timestamp and falls back to purchaseTime. Either must parse as a long in epoch
        // milliseconds; empty or unparseable text is caught and reported as not expired.
        String purchaseTime = distData.getTimestamp();
        if (StringVerifyUtil.isEmpty(purchaseTime)) {
            purchaseTime = distData.getPurchaseTime();
        }
        try {
            long timestamp = Long.parseLong(purchaseTime);
            // EXPIRY_MILLIS is 1,296,000,000 ms, so a purchase made 16 days ago gives
            // 1,382,400,000 and counts as expired. buildDeliverTask only logs the result, and an
            // expired purchase is still queued.
            isExpire = (curTimestamp - timestamp) >= EXPIRY_MILLIS;
        } catch (Exception ignored) {
        }

        return isExpire;
    }

    /**
     * 根据 purchaseMode 选择合适的发货接口
     *
     * @param purchaseMode 购买模式
     * @return 发货接口类
     */
    private IServerPurchaseAction getPurchaseBusiness(String purchaseMode) {
        // The purchase mode string selects the server action that DeliverTask.run uses for
        // delivery.
        return PurchaseBuinessHolder.getBusiness(purchaseMode);
    }

    private String resolvePurchaseMode(OrderInfo orderInfo, StorePurchaseData distData){
        // No order gives mode "1". An order with an empty mode whose developer payload is an async
        // transId gives "2". In every other case the order's own mode is kept, even when it is
        // empty.
        String purchaseMode = orderInfo != null
                ? orderInfo.getPurchaseMode() : "1";
        if(StringVerifyUtil.isEmpty(purchaseMode) &&
                isAsyncTransId(distData.getDeveloperPayload())){

            purchaseMode = "2";
        }
        return purchaseMode;
    }

    @RiverLogger
    private void saveStorePurchaseDataSync(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseDataSync storePurchaseData=" + storePurchaseData);
        // Null or invalid data is dropped, so neither store is written.
        if (storePurchaseData == null || !storePurchaseData.isValid()) {
            return;
        }
        //内存
        purchaseDataMap.put(storePurchaseData.getOriginMD5(), storePurchaseData);
        //db
        ResupplyDaoHelper.insertStorePurchaseData(resupplyDao, storePurchaseData);
    }

    @RiverLogger
    private void updateStorePurchaseDataSync(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatusSync storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null || !storePurchaseData.isValid()) {
            return;
        }

        // An unknown purchase is treated as a first save. A known one has only its consume status
        // copied, in memory and in the database.
        StorePurchaseData memoPurchaseData = purchaseDataMap.get(storePurchaseData.getOriginMD5());
        if (memoPurchaseData == null) {
            //容灾处理
            saveStorePurchaseDataSync(storePurchaseData);
        } else {
            updateConsumeStatusSync(storePurchaseData.getOriginMD5(), storePurchaseData);
        }
    }

    /**
     * 构建发货任务。
     * 当满足条件时，外部调用调用 DeliverTask#run 发货
     *
     * @param distData 购买数据
     * @return 发货任务
     */
    private DeliverTask buildDeliverTask(StorePurchaseData distData, TaskFactory factory) {
        //以下逻辑运行在非UI线程

        String developerPayLoad = distData.getDeveloperPayload();
        // Runs on an executor thread because it reads and writes the database. It finds or repairs
        // the order, creates a placeholder order when needed, returns null for purchases already
        // delivered, makes sure a purchase row exists, binds the payload, and builds the task
        // through the factory.
        String orderId = distData.getOrderId();
        String purchaseToken = distData.getPurchaseToken();

        OrderInfo orderInfo = null;
        // With a payload, the order is looked up in memory and then in the database. Without one,
        // the order is matched by product id and time, and that match may fill distData's payload,
        // which is why developerPayLoad is read again.
        if (StringVerifyUtil.isNotEmpty(developerPayLoad)) {
            orderInfo = getOrderInfoByTransId(developerPayLoad);
        } else {
            orderInfo = fixMissingDeveloperPayload(distData);
            developerPayLoad = distData.getDeveloperPayload();
        }

        // Read again because fixMissingDeveloperPayload may have filled it. If it is still empty,
        // no placeholder is made, and orderInfo may be null or an invalid match.
        if (StringVerifyUtil.isNotEmpty(distData.getDeveloperPayload())) {
            if (orderInfo == null) {
                //容灾处理,itemComsume无法区分补发或容灾订单,判发货参考 order_info#status
                orderInfo = new OrderInfo();
                orderInfo.setTransId(distData.getDeveloperPayload());
                orderInfo.setTimestamp(distData.getTimestamp());
                orderInfo.setPlatform(distData.getPlatform());
                saveOrderInfoIfNeed(orderInfo);
            } else {
                // An existing but invalid order gets the same three identity fields, then is
                // rewritten in memory and in the database.
                if (!orderInfo.isValid()) {
                    orderInfo.setTransId(distData.getDeveloperPayload());
                    orderInfo.setTimestamp(distData.getTimestamp());
                    orderInfo.setPlatform(distData.getPlatform());
                    updateOrderInfoSync(orderInfo);
                }
            }
        }

        // Status 1 or above means the order was delivered, so no task is built. If the store
        // purchase is also consumed and isReward is "0", both the order and the purchase are
        // deleted.
        if (orderInfo != null && orderInfo.getStatus() >= 1) {
            LogHelper.w(TAG, "order already deliver!!!orderInfo:" + StringVerifyUtil.objectToString(orderInfo));
            // clear invalid data
            if (distData.isConsumed()) {
                if ("0".equals(orderInfo.isReward())) {
                    LogHelper.d(TAG, "clear invalid info!!!");
                    removeOrderAndDataSync(distData);
                }
            }
            return null;
        }

        // Only logged; the task is still built.
        if (isPendingOrderExpired(distData)) {
            LogHelper.i(TAG, "pending order is expired!!");
        }
        /**
         * 数据准备，订单信息和 StorePurchaseData 对应关系
         */
        StorePurchaseData tempStorePurchaseData;
        // Checks for the database row by store order id when present, otherwise by purchase token.
        tempStorePurchaseData = StringVerifyUtil.isNotEmpty(orderId) ?
                ResupplyDaoHelper.getPurchaseDataByGPOrderId(resupplyDao, orderId) :
                ResupplyDaoHelper.getPurchaseDataByToken(resupplyDao, purchaseToken);

        // A missing row is inserted into the database only; purchaseDataMap is not changed here.
        // An existing row gets the payload written to its memory entry and to the database.
        if (tempStorePurchaseData == null) {
            //数据库中没有记录时入库
            ResupplyDaoHelper.insertStorePurchaseData(resupplyDao, distData);
        } else {
            if (StringVerifyUtil.isNotEmpty(developerPayLoad)) {
                bindDeveloperPayload(distData, developerPayLoad);
            }
        }

        // The order may be null here, for example when no payload could be matched; later code
        // checks for that.
        ResupplyInfo resupplyInfo = new ResupplyInfo(orderInfo, distData);

        DeliverTask task = null;
        // A custom factory may return null, which falls back to a plain DeliverTask. The store
        // order id is the task's owner id.
        if (factory != null) {
            task = factory.create(distData.getOrderId(), resupplyInfo);
        }
        if (task == null) {
            task = DEFAULT_TASK_FACTORY.create(distData.getOrderId(), resupplyInfo);
        }
        return task;
    }

    @RiverLogger
    private void removeOrderAndDataSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "removeOrderAndDataSync storePurchaseData=" + storePurchaseData);
        // The order is removed by developer payload before the purchase data is removed.
        removeOrderInfoSync(storePurchaseData.getDeveloperPayload());
        removeStorePurchaseDataSync(storePurchaseData);
    }

    /**
     * 构建发货任务，并加入任务队列中
     */
    private void enqueueDeliverTasks(TaskFactory factory) {
        //clear purchase data
        cleanupConsumedOrders();

        // cleanupConsumedOrders has just dropped consumed, delivered purchases. Each remaining
        // entry goes through addDeliverTask, which skips delivered orders and duplicates.
        // ConcurrentHashMap iteration allows buildDeliverTask to remove entries during the loop.
        if (!purchaseDataMap.isEmpty()) {
            //根据数据创建对应的发货任务
            for (Map.Entry<String, StorePurchaseData> en : purchaseDataMap.entrySet()) {
                addDeliverTask(en.getValue(), factory);
            }
        }
    }

    /**
     * 任务调度
     * 只执行首个任务，多次补发将失败，则入队尾巴，后续 dispatch,负载均衡
     */
    @RiverLogger
    private void dispatchTask() {
        LogHelper.d(TAG, "dispatchTask");
        // Logged at error level only so the queue size is visible.
        LogHelper.e(TAG, "dispatchTask remain size:" + taskQueue.size());

        // Only the head task is taken. A polled task leaves the queue even when it is then skipped
        // as already running.
        DeliverTask deliverTask = taskQueue.pollFirst();
        if (deliverTask == null) {
            return;
        }
        // Relies on DeliverTask equality. A task found running is logged and dropped rather than
        // put back; otherwise deliverTask runs it and then calls dispatchTask again, so the queue
        // drains recursively until it is empty.
        if (runningTasks.contains(deliverTask)) {
            LogHelper.e(TAG, "DeliverTask is running!!!");
            LogHelper.e(TAG, "deliverTask:" + StringVerifyUtil.objectToString(deliverTask));
        } else {
            deliverTask(deliverTask);
        }
    }

    private void cleanupConsumedOrders() {
        // An empty map skips the scan entirely.
        if (purchaseDataMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, StorePurchaseData> en : purchaseDataMap.entrySet()) {
            StorePurchaseData data = en.getValue();
            // An empty payload returns a null order, so purchases not yet bound to an order are
            // kept.
            OrderInfo orderInfo = getOrderInfoByTransId(data.getDeveloperPayload());
            // Same rule as the clear branch in buildDeliverTask: delivered status, consumed
            // purchase and isReward "0" together remove both records.
            if (orderInfo != null && orderInfo.getStatus() >= 1 && data.isConsumed()) {
                if ("0".equals(orderInfo.isReward())) {
                    removeOrderAndDataSync(data);
                }
            }
        }
    }

    /**
     * 在做完该订单是否补发的条件判断后，构建发货任务，并加入任务队列中
     */
    @RiverLogger
    private void addDeliverTask(StorePurchaseData storePurchaseData, TaskFactory factory) {
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + storePurchaseData + " factory=" + factory);
        // A null task means already delivered, so nothing is queued.
        DeliverTask task = buildDeliverTask(storePurchaseData, factory);
        if(task == null){
            return;
        }

        // Depends on DeliverTask equality, so repeated enqueueDeliverTasks calls over the same map
        // do not stack duplicates; offer adds new tasks at the tail.
        if (taskQueue.contains(task)) {
            LogHelper.w(TAG, "DeliverTask already in queue!!!" + storePurchaseData.getDeveloperPayload());
            return;
        }
        LogHelper.i(TAG, "DeliverTask:" + StringVerifyUtil.objectToString(task));
        taskQueue.offer(task);
    }

    /**
     * 更新order_info表的状态
     *
     * @param transId
     * @param status
     */
    @RiverLogger
    private void updateOrderStatusSync(final String transId, final int status) {
        LogHelper.d(TAG, "updateOrderStatusSync transId=" + transId + " status=" + status);
        // Only -1 through 2 are accepted; for example, the -100 marker from handleResupplySuccess
        // is ignored, and neither memory nor the database changes.
        if (StringVerifyUtil.isEmpty(transId) || status < -1 || status > 2) {
            return;
        }
        // Sets the status on the cached object itself, so holders of that same OrderInfo instance,
        // such as a ResupplyInfo, see the change.
        if(memoryOrders.get(transId) != null){
            memoryOrders.get(transId).setStatus(status);
        }

        ResupplyDaoHelper.updateOrderStatusByTransId(resupplyDao, transId, status);
    }

    /**
     * 修复丢失的开发者数据
     */
    @RiverLogger
    private OrderInfo fixMissingDeveloperPayload(StorePurchaseData distData) {
        LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + distData);
        OrderInfo orderInfo = null;
        // Does nothing when a payload already exists, and then returns null.
        if (StringVerifyUtil.isEmpty(distData.getDeveloperPayload())) {
            String productId = distData.getProductId();
            String timestamp = distData.getTimestamp();
            if (StringVerifyUtil.isEmpty(timestamp)) {
                timestamp = distData.getPurchaseTime();
            }
            //匹配
            orderInfo = ResupplyDaoHelper.matchOrderInfo(resupplyDao, productId, timestamp);
            if (isValidOrder(orderInfo)) {
                String transId = orderInfo.getTransId();
                // The payload is set on the passed object but not written to the database here;
                // buildDeliverTask persists it through bindDeveloperPayload when a row exists.
                distData.setDeveloperPayload(transId);

                putOrderInfoInMemory(orderInfo);

                //更新
                if(purchaseDataMap.containsValue(distData)){
                    purchaseDataMap.get(distData.getOriginMD5()).setDeveloperPayload(transId);
                }

            }
        }

        return orderInfo;
    }

    private void bindDeveloperPayload(StorePurchaseData distData, String developerPayLoad){
        // Updates the memory entry when one exists, and always writes the database row keyed by
        // store order id and purchase token.
        StorePurchaseData memoPurchaseData =
                purchaseDataMap.get(distData.getOriginMD5());
        if(memoPurchaseData != null){
            memoPurchaseData.setDeveloperPayload(developerPayLoad);
        }

        ResupplyDaoHelper.updateDeveloperPayload(resupplyDao, distData.getOrderId(),
                distData.getPurchaseToken(),developerPayLoad);
    }

    @RiverLogger
    private void updateConsumeStatusSync(String key, StorePurchaseData distData) {
        LogHelper.d(TAG, "updateConsumeStatusSync key=" + key + " data=" + distData);
        // Only the consume status is copied; other fields of the cached purchase stay as they are.
        if(purchaseDataMap.get(key) != null){
            purchaseDataMap.get(key).setConsumeStatus(distData.getConsumeStatus());
        }
        ResupplyDaoHelper.updateConsumeStatus(resupplyDao, distData.getOrderId(),
                distData.getPurchaseToken(), distData.getConsumeStatus());
    }

    @RiverLogger
    public void updateConsumeStatusBatch(final List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatch storePurchaseDataList=" + storePurchaseDataList);
        // Null or empty lists return before any job is submitted.
        if(storePurchaseDataList == null || storePurchaseDataList.isEmpty()){
            return;
        }
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusBatchSync(storePurchaseDataList);
            }
        });
    }

    @RiverLogger
    private void updateConsumeStatusBatchSync(List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatchSync storePurchaseDataList=" + storePurchaseDataList);
        if(storePurchaseDataList == null || storePurchaseDataList.isEmpty()){
            return;
        }
        // Only purchases already in memory are updated. Unknown ones are skipped, unlike
        // updateStorePurchaseDataSync, which inserts them.
        for(StorePurchaseData data : storePurchaseDataList){
            StorePurchaseData storePurchaseData = purchaseDataMap.get(data.getOriginMD5());
            if(storePurchaseData != null){
                updateConsumeStatusSync(data.getOriginMD5(), data);
            }
        }
    }

    private boolean hasValidProductDetails(OrderInfo orderInfo){
        // Null details count as invalid; the caller must pass a non-null order.
        return orderInfo.getProductDetails() != null && orderInfo.getProductDetails().isValid();
    }

    private boolean isValidOrder(OrderInfo orderInfo) {
        // Combines the null check with OrderInfo.isValid, so every caller can pass null safely.
        return orderInfo != null && orderInfo.isValid();
    }

    /**
     * Lets a caller choose the DeliverTask subtype for a batch or a single resupply; a null result
     * falls back to DEFAULT_TASK_FACTORY.
     */
    public interface TaskFactory {

        DeliverTask create(String ownerId, ResupplyInfo resupplyInfo);
    }

    /**
     * Builds a plain DeliverTask; used whenever no factory is given or a factory returns null.
     */
    private static final TaskFactory DEFAULT_TASK_FACTORY = new TaskFactory() {
        @Override
        public DeliverTask create(String ownerId, ResupplyInfo resupplyInfo) {
            return new DeliverTask(ownerId, resupplyInfo);
        }
    };

    /**
     * 发货函数
     *
     * @param deliverTask 发货任务
     */
    @RiverLogger
    private void deliverTask(final DeliverTask deliverTask) {
        LogHelper.d(TAG, "reDeliver task=" + deliverTask);
        // Marks the task as running so dispatchTask drops a second copy. DeliverTask.run blocks
        // this thread until the server answers.
        runningTasks.add(deliverTask);
        String purchaseMode = resolvePurchaseMode(deliverTask.getResupplyInfo().getOrderInfo(),
                deliverTask.getResupplyInfo().getStorePurchaseData());
        final ServerResult serverResult =
                deliverTask.run(getPurchaseBusiness(purchaseMode));
        runningTasks.remove(deliverTask);
        // The status is written onto the in-memory OrderInfo before branching, so the success and
        // final-failure paths persist the status derived from the server code.
        applyServerResultStatus(serverResult, deliverTask.getResupplyInfo().getOrderInfo());
        // Success hands off to handleResupplySuccess. A retryable failure under the limit goes
        // back to the tail and may run at once if the queue is otherwise empty. A final failure
        // stores the derived status, for example -1.
        if (serverResult.isSuccess()) {
            handleResupplySuccess(serverResult, deliverTask.getResupplyInfo());

        } else if (deliverTask.needRetry()
                && deliverTask.getResupplyTime() < MAX_RESUPPLY_TIMES) {
            taskQueue.offerLast(deliverTask);
        } else {
            OrderInfo orderInfo = deliverTask.getResupplyInfo().getOrderInfo();
            if (orderInfo != null) {
                int status = orderInfo.getStatus();
                updateOrderStatusSync(
                        deliverTask.getResupplyInfo().getStorePurchaseData().getDeveloperPayload(),
                        status);
            }
        }

        //用户通知
        if (deliverTask.getResupplyCallback() != null) {
            // The callback runs on the main thread and is chosen by serverResult.isSuccess(), not
            // by the order status.
            final ResupplyCallback callback = deliverTask.getResupplyCallback();
            Runnable callbackRunnable = new Runnable() {
                @Override
                public void run() {
                    if (serverResult.isSuccess()) {
                        callback.onResupplySuccess(serverResult.getResult(),
                                deliverTask.getResupplyInfo());
                    } else {
                        callback.onResupplyFailure(serverResult.getMsg(),
                                deliverTask.getResupplyInfo());
                    }
                }
            };
            // After the callback is posted, dispatchTask runs the next task on this thread,
            // continuing the drain.
            SDKExecutorService.getInstance().executeInMainThread(callbackRunnable);
        }

        //负载均衡
        dispatchTask();
    }

    /**
     * 补发成功的业务逻辑
     *
     * @param result
     * @param resupplyInfo
     */
    @RiverLogger
    private void handleResupplySuccess(final ServerResult result, final ResupplyInfo resupplyInfo) {
        LogHelper.d(TAG, "resupplySuccess serverResult=" + result + " resupplyInfo=" + resupplyInfo);
        // Missing data aborts the handler, so nothing is updated or removed.
        if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null) {
            return;
        }
        //update resupply status
        int status = resupplyInfo.getOrderInfo() == null ? -100 : resupplyInfo.getOrderInfo().getStatus();
        // -100 marks a missing order and gameReward defaults to "0"; updateOrderStatusSync ignores
        // -100 because it is outside -1 to 2.
        String gameReward = resupplyInfo.getOrderInfo() == null ? "0" : resupplyInfo.getOrderInfo().isReward();
        StorePurchaseData distData = resupplyInfo.getStorePurchaseData();
        // Pending purchases only get a status update. A consumed purchase with status 1 or 2 (or
        // no order) and reward "0" has both records deleted; for example, status 1 with a purchase
        // that is not consumed just writes 1.
        if(distData.isPendingOrder()){
            updateOrderStatusSync(distData.getDeveloperPayload(),status);
        }else if(distData.isConsumed() && //消费完成
                (status >= 1 || status == -100) && "0".equals(gameReward)){ //cp尚未确认发货
            removeOrderAndDataSync(resupplyInfo.getStorePurchaseData());
        }else{ //cp已确认发货或尚未消费
            updateOrderStatusSync(resupplyInfo.getStorePurchaseData().getDeveloperPayload(),status);
        }

    }

    private void applyServerResultStatus(final ServerResult serverResult, final OrderInfo orderInfo) {
        if (orderInfo != null) {
            // Server code 1 gives status 1, 10001 gives 0 and 20060 gives 2. Any other code gives
            // -1, which the trim methods treat as a failed order; for example, code 500 becomes
            // -1.
            switch (serverResult.getCode()) {
                case 1:
                    orderInfo.setStatus(1);
                    break;
                case 10001:
                    orderInfo.setStatus(0);
                    break;
                case 20060:
                    orderInfo.setStatus(2);
                    break;
                default:
                    orderInfo.setStatus(-1);
                    break;
            }
        }
    }

    /**
     * @param activity          display resupply dialog
     * @param storePurchaseData data
     */
    @RiverLogger
    public void showResupplyDialog(final Activity activity, final StorePurchaseData storePurchaseData,
                                   final OnContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        // Without purchase data no dialog is shown and only cancel is reported.
        if(storePurchaseData == null){
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }

        // Confirm queues a priority task, cancel does nothing, and a dialog error is reported as
        // failure with a null ResupplyInfo.
        UIHandler.showResupplyDialog(activity, new ResupplyBtnListener() {
            @Override
            public void onConfirm() {
                addResupplyTask(activity, storePurchaseData, contactServiceAction);
            }

            @Override
            public void onCancel() {
                // nothing happen
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(e.getMessage(), null);
                }
            }
        });
    }

    @RiverLogger
    private void addResupplyTask(final Activity activity, final StorePurchaseData storePurchaseData,
                                 final OnContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "addResupplyTask activity=" + activity + " storePurchaseData=" + storePurchaseData +" contactServiceAction=" + contactServiceAction);
        // A weak reference, so the queued task holds no strong reference to the Activity while it
        // waits to run.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        Runnable addTaskRunnable = new Runnable() {
            @Override
            public void run() {
                // Uses NewResupplyTask. A null result means already delivered, and then no
                // callback is registered or called.
                DeliverTask task = buildDeliverTask(storePurchaseData, new TaskFactory() {
                    @Override
                    public DeliverTask create(String ownerId, ResupplyInfo resupplyInfo) {
                        return new NewResupplyTask(ownerId, resupplyInfo);
                    }
                });
                //订单已发货时不构建任务
                if(task == null){
                    return;
                }
                //判断重复,避免产生多个任务
                if (taskQueue.contains(task)) {
                    LogHelper.w(TAG, "DeliverTask already in queue!!!" + storePurchaseData.getDeveloperPayload());
                    return;
                }
                // The callback is registered only after the duplicate check, so it attaches only
                // to the task that is queued.
                task.registerCallback(new ContactServiceCallback(activityRef, contactServiceAction));
                //添加到补发任务队列，并尝试执行
                taskQueue.offerFirst(task);
                dispatchTask();
            }
        };
        //以下逻辑运行在非UI线程
        SDKExecutorService.getInstance().submit(addTaskRunnable);
    }

    /**
     * @param activity
     * @param originalError   系统支付异常信息
     * @param resupplyInfo    订单信息
     * @param actionListener 联系客服自定义操作
     */
    @RiverLogger
    private void showErrorRemindDialog(final Activity activity, final String originalError,
                                       final ResupplyInfo resupplyInfo, final OnContactServiceAction<JSONObject> actionListener) {
        LogHelper.d(TAG, "showRemindDialog activity=" + activity + " originalError=" + originalError + " resupplyInfo=" + resupplyInfo + " contactServiceAction=" + actionListener);
        // Confirm asks for the contact-service action, cancel reports cancel, and a dialog error
        // reports the original payment error with the order info.
        UIHandler.showRemindDialog(activity, new ResupplyBtnListener() {
            @Override
            public void onConfirm() {
                if (actionListener != null) {
                    actionListener.onContactService();
                }
            }

            @Override
            public void onCancel() {
                if (actionListener != null) {
                    actionListener.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception e) {
                if (actionListener != null) {
                    actionListener.onResupplyFailure(originalError,resupplyInfo);
                }
            }
        });
    }

    /**
     * Adapts ResupplyCallback to OnContactServiceAction. deliverTask calls it on the main thread,
     * so the dialog can be shown from here.
     */
    private class ContactServiceCallback implements ResupplyCallback<JSONObject> {

        private OnContactServiceAction<JSONObject> contactServiceAction;
        private WeakReference<Activity> activityRef;

        public ContactServiceCallback(WeakReference<Activity> activityRef, OnContactServiceAction<JSONObject> contactServiceAction) {
            this.contactServiceAction = contactServiceAction;
            this.activityRef = activityRef;
        }

        @Override
        public void onResupplySuccess(JSONObject result, ResupplyInfo resupplyInfo) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplySuccess(result, resupplyInfo);
            }
        }

        @Override
        public void onResupplyFailure(String error, ResupplyInfo resupplyInfo) {
            // Shows the remind dialog only while the Activity is still alive; once it has been
            // collected, the failure is reported as a cancel.
            if(activityRef.get() != null){
                showErrorRemindDialog(activityRef.get(), error, resupplyInfo, contactServiceAction);
            }else{
                onResupplyCancel();
            }
        }

        @Override
        public void onResupplyCancel() {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
        }
    }
}
