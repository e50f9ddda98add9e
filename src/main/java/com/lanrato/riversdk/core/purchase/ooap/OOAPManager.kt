/*
 * Builds deliver tasks for ResupplyPlugin and caches role and user data so the orders in those
 * tasks can be completed. create walks the filter chain and takes the first filter whose helper
 * recognises the store purchase data. It records the ResupplyInfo as pending, fills the order's
 * missing role and user fields, and returns an OOAPDeliverTask whose callbacks forward to that
 * filter. An ENTER_SERVER event refreshes the cached role, account and user id and passes every
 * pending order to ResupplyPlugin. Lifecycle events clear only the cached role, so tasks created
 * before the next server entry get no role data.
 */
package com.lanrato.riversdk.core.purchase.ooap

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.ooap.deliver.OOAPDeliverTask
import com.lanrato.riversdk.core.purchase.ooap.filter.OOAPHistoryFilterChainImpl
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo
import com.lanrato.riversdk.core.resupply.task.DeliverTask
import com.lanrato.riversdk.data.annotation.RiverLogger
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * OOAP补单任务管理类
 *
 */
object OOAPManager : ResupplyPlugin.TaskFactory {

    /**
     * These are set from the last ENTER_SERVER event, and only roleData is cleared by lifecycle
     * callbacks, so userId and loginAccount keep their last values.
     */
    private var userId: String? = null
    private var loginAccount: String? = null
    private var roleData: RoleData? = null

    private val filterChain = OOAPHistoryFilterChainImpl()

    /**
     * Orders already handed out as tasks that are not yet delivered. Iteration works on a
     * snapshot, so tasks can add or remove entries while a loop is running.
     */
    internal val pendingResupplyInfos: MutableList<ResupplyInfo> = CopyOnWriteArrayList()

    init {
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(object : RiverSDKApplicationProxy.SDKLifecycleCallback {
            override fun onInit() {
                roleData = null
            }

            override fun onDestroy() {
                roleData = null
            }

            override fun onLogin() {
                roleData = null
            }

            override fun onLogout() {
                roleData = null
            }

            override fun onEnterServer() {

            }

        })

        // Server entry is the point where role data becomes known, so orders created before it are
        // completed here.
        RiverEventBus.subscribe(object :
            ISubscriber<RoleData>(eventType = "ENTER_SERVER") {
            override fun onReceive(t: RoleData) {
                roleData = t
                loginAccount = UserInformation.getInstance().loginAccount
                userId = UserInformation.getInstance().getUserId()
                completePendingOrders(roleData, userId, loginAccount)
            }
        })
    }

    /**
     * 获取支付流程补单时的过滤器链
     */
    fun getFilterChain(): OOAPHistoryFilterChainImpl {
        return filterChain
    }

    @RiverLogger
    private fun fillOrderInfo(
        orderInfo: OrderInfo,
        roleData: RoleData?,
        userId: String?,
        loginAccount: String?
    ) {
        LogHelper.d("OOAPManager", "completedOrderUserAndRoleInfo orderInfo=$orderInfo roleData=$roleData uid=$userId loginAccount=$loginAccount")
        // 参数空
        roleData ?: return
        if (StringVerifyUtil.isEmpty(userId)) return
        if (StringVerifyUtil.isEmpty(loginAccount)) return
        // Fields are filled only when serverId or roleId is empty. An order that already has both
        // keeps all its values, including userId and loginAccount.
        if (StringVerifyUtil.isEmpty(orderInfo.serverId) || StringVerifyUtil.isEmpty(orderInfo.roleId)) {
            // OOAP补单时补充角色信息
            orderInfo.serverId = roleData.serverId
            orderInfo.roleId = roleData.roleId
            orderInfo.roleName = roleData.roleName
            orderInfo.roleLevel = roleData.roleLevel
            // 补充用户信息
            orderInfo.userId = userId
            orderInfo.loginAccount = loginAccount
        }
    }

    @RiverLogger
    private fun completePendingOrders(
        roleData: RoleData?,
        userId: String?,
        loginAccount: String?
    ) {
        LogHelper.d(
            "OOAPManager",
            "completedUserAndRoleInfoIfNeed roleData=$roleData uid=$userId loginAccount=$loginAccount"
        )
        if (pendingResupplyInfos.isEmpty()) {
            return
        }
        val iterator = pendingResupplyInfos.iterator()
        while (iterator.hasNext()) {
            val pendingResupplyInfo = iterator.next()
            // Completion is delegated to ResupplyPlugin. Entries stay in the list and are removed
            // only on successful delivery.
            ResupplyPlugin.getInstance().completedUserAndRoleInfoIfNeed(
                pendingResupplyInfo.orderInfo,
                roleData,
                userId,
                loginAccount
            )
        }
    }

    /**
     * 创建OOAP补单任务类，用于启动OOAP补单流程
     * @param name   任务名
     * @param resupplyInfo  需要补单的商品信息以及订单信息
     * @return 返回具体的任务类
     */
    override fun create(name: String, resupplyInfo: ResupplyInfo): DeliverTask? {
        val applicationContext = RiverSDKApplicationProxy.getContext()
        // The order of filters matters, because the first match handles the purchase and later
        // filters are not tried.
        for (filter in filterChain.filters) {
            if (filter.helper.instanceOf(applicationContext, resupplyInfo.storePurchaseData)) {
                // The entry is recorded before the task runs, so a later ENTER_SERVER can still
                // complete its order.
                pendingResupplyInfos.add(resupplyInfo)
                val orderInfo = resupplyInfo.orderInfo
                fillOrderInfo(orderInfo, roleData, userId, loginAccount)
                return OOAPDeliverTask(
                    name,
                    resupplyInfo,
                    object : ResupplyCallback<JSONObject> {
                        override fun onResupplyCancel() {
                            filter.onResupplyCancel()
                        }

                        override fun onResupplyFailure(msg: String?, resupplyInfo: ResupplyInfo?) {
                            filter.onResupplyFailure(msg, resupplyInfo)
                        }

                        override fun onResupplySuccess(data: JSONObject?, resupplyInfo: ResupplyInfo?) {
                            // Only success removes the entry; after a cancel or a failure the info
                            // stays pending.
                            pendingResupplyInfos.remove(resupplyInfo)
                            filter.onResupplySuccess(data, resupplyInfo)
                        }
                    }
                )
            }
        }
        // No filter recognised the purchase data, so no task is created and nothing is recorded as
        // pending.
        return null
    }
}
