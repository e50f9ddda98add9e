package com.lanrato.riversdk.core.net.host.dr.upgrade;

import android.content.Context;

import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo;
import com.lanrato.riversdk.core.net.host.dr.model.MultiDomainInfo;

import java.util.List;

/**
 * 域名更新接口服务
 */
public interface IDomainUpgradeService<T> {

    /**
     * 获取服务名称
     */
    String getName();

    /**
     * 是否激活
     */
    boolean isActivated();

    /**
     * 根据 data 获取备份域名列表
     * @param data 升级数据，类型因服务而不同
     * @param secretKey 域名签名的 key
     */
    List<DomainInfo> upgrade(T data, String secretKey);


    /**
     * upgradeV2, 第 2 版本的域名升级逻辑, 返回多域名信息
     * @param data 升级数据，类型因服务而不同
     * @param secretKey 域名签名的 key
     */
    MultiDomainInfo upgradeV2(Context context, T data, String secretKey);

}
