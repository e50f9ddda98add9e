/*
 * Purchase flow tracker for BaseFlowTrack, naming the flow "purchase".
 */
package com.lanrato.riversdk.core.monitor.flow;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * 支付相关流程染色处理器
 *
 */
public class PurchaseFlowTrack extends BaseFlowTrack<PurchaseInfo> {

    @Override
    public String getFlowName() {
        return "purchase";
    }

    @Override
    protected void generateFlowId(PurchaseInfo param) {
        // The PurchaseInfo argument is not used. The id depends only on gpid and time, so two ids
        // made in the same millisecond for the same gpid are equal.
        flowId = MD5Util.getMd5(SDKInformation.getInstance().getGpid() + System.currentTimeMillis());
    }
}
