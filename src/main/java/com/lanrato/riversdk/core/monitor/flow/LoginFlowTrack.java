/*
 * Login flow tracker for BaseFlowTrack: it names the flow "login" and sets flowId to the MD5 of
 * the gpid followed by the current epoch milliseconds.
 */
package com.lanrato.riversdk.core.monitor.flow;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.model.SDKInformation;

/**
 * 登录相关流程染色处理器
 *
 */
public class LoginFlowTrack extends BaseFlowTrack<Void> {
    @Override
    public String getFlowName() {
        return "login";
    }

    @Override
    protected void generateFlowId(Void param) {
        flowId = MD5Util.getMd5(SDKInformation.getInstance().getGpid() + System.currentTimeMillis());
    }
}
