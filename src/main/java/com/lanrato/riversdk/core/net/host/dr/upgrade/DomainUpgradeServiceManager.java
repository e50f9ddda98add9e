/*
 * Routes domain-upgrade data to a registered upgrade service chosen by the data's runtime class,
 * and stores the results. The static block keys each service by the first generic type argument of
 * its superclass, so upgrade and upgradeV2 look up a service using upgradeInfo.getClass().
 * upgradeV2 also writes each result to the DAO, keyed by its domain source, or deletes that entry
 * when the result is invalid.
 */
package com.lanrato.riversdk.core.net.host.dr.upgrade;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo;
import com.lanrato.riversdk.core.net.host.dr.model.MultiDomainInfo;
import com.lanrato.riversdk.core.net.host.dr.upgrade.impl.CloudSettingsUpgradeService;
import com.lanrato.riversdk.core.net.host.dr.upgrade.impl.FirebaseRCUpgradeServiceV2;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DomainUpgradeServiceManager implements IDomainUpgradeService<Object> {
    private static final String LOG_TAG = "DomainUpgradeServiceMgr";
    private final IDomainUpgradeDao domainDao;

    /**
     * Keyed by the service's data type. A second service for the same type would replace the
     * first.
     */
    private static final Map<Class, IDomainUpgradeService<?>> services = new HashMap<>(4);

    static {
        IDomainUpgradeService cloudSettingsUpgradeService = new CloudSettingsUpgradeService();
        services.put(getTypeArgumentClass(cloudSettingsUpgradeService), cloudSettingsUpgradeService);

        IDomainUpgradeService firebaseRCUpgradeService = new FirebaseRCUpgradeServiceV2();
        services.put(getTypeArgumentClass(firebaseRCUpgradeService), firebaseRCUpgradeService);
    }

    public DomainUpgradeServiceManager(IDomainUpgradeDao domainDao) {
        this.domainDao = domainDao;
    }

    private static <T> Class<T> getTypeArgumentClass(T service) {
        // Reads the type argument of the direct generic superclass. For a service extending
        // BaseUpgradeService<JSONObject>, this gives JSONObject.class. A service whose superclass
        // is not parameterized throws ClassCastException, which fails class initialization.
        return (Class<T>) ((ParameterizedType) service.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public List<DomainInfo> upgrade(Object upgradeInfo, String sign) {
        LogHelper.i(LOG_TAG, "upgrade, upgrade Info class:" + upgradeInfo.getClass());
        // The lookup uses the exact runtime class, so a subclass of a registered data type finds
        // no service. A null upgradeInfo throws at getClass() above.
        IDomainUpgradeService service = services.get(upgradeInfo.getClass());
        if (null != service && service.isActivated()) {
            LogHelper.i(LOG_TAG, "upgrade, upgrade service:" + service.getName());
            return service.upgrade(upgradeInfo, sign);
        }

        // Null means no service matched or the matched service is switched off, which differs from
        // an empty list.
        return null;
    }

    @Override
    public MultiDomainInfo upgradeV2(Context context, Object upgradeInfo, String sign) {
        LogHelper.i(LOG_TAG, "upgradeV2, upgrade Info class:" + upgradeInfo.getClass());
        IDomainUpgradeService service = services.get(upgradeInfo.getClass());
        if (null != service && service.isActivated()) {
            LogHelper.i(LOG_TAG, "upgradeV2, upgrade service:" + service.getName());
            MultiDomainInfo multiDomainInfo = service.upgradeV2(context, upgradeInfo, sign);
            LogHelper.i(LOG_TAG, "upgradeV2 multiDomainInfo:" + StringVerifyUtil.objectToString(multiDomainInfo));
            // A null result leaves stored data untouched and falls through to return null.
            if (null != multiDomainInfo) {
                 //更新/删除对应来源的域名信息
                 if (multiDomainInfo.isValid()) {
                    // Stored per source, so each source keeps only its latest valid result.
                    domainDao.put(context, String.valueOf(multiDomainInfo.getDomainSource()), multiDomainInfo);
                 } else {
                     // An invalid result removes that source's stored entry so stale domains are
                     // not reused, but the invalid object is still returned below.
                     domainDao.delete(context, String.valueOf(multiDomainInfo.getDomainSource()));
                 }
                
                return multiDomainInfo;
            }
        }

        return null;
    }

    @Override
    public String getName() {
        return LOG_TAG;
    }

    /**
     * 是否激活
     */
    @Override
    public boolean isActivated() {
        // Always true, so the manager itself never acts as a disabled service.
        return true;
    }
}
