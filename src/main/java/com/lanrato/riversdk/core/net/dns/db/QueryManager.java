/*
 * Persists per-host, per-IP connection statistics through one shared static DnsDaoImpl. Writes run
 * as tasks on the SDK executor, so callers do not wait on SQLite. Each write validates its input
 * and the DAO on the caller's thread, then checks dnsDao again inside the task because the static
 * field may have changed before the task runs. init must run first: until it does, every write is
 * silently skipped and getAllConnectInfo returns an empty list.
 */
package com.lanrato.riversdk.core.net.dns.db;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库访问异步化工具类
 */
@RiverLogger
public class QueryManager {

    /**
     * Null until init runs, and replaced by every later init call. Queued tasks read the field
     * when they run, so they use whichever DAO is current at that moment.
     */
    private static DnsDaoImpl dnsDao;

    /**
     * Each call builds a new DnsDaoImpl, and with it a new DnsSqliteHelper. The context must be
     * non-null, because DnsDaoImpl calls getApplicationContext on it.
     */
    public static void init(Context applicationContext) {
        LogHelper.d("QueryManager","init applicationContext="+applicationContext);
        dnsDao = new DnsDaoImpl(applicationContext);
    }

    /**
     * Works as an upsert keyed by host, ip and date: if getConnectInfo finds no row the data is
     * inserted, otherwise it may update the row. Example: stored 5 successes and 1 error, incoming
     * 5 and 2, so the row is updated; incoming 4 and 1 is dropped.
     */
    public static void insertIPConnectInfoAsync(final IPConnectInfo ipConnectInfo) {
        LogHelper.d("QueryManager","insertIPConnectInfoAsync ipConnectInfo="+ipConnectInfo);
        if (ipConnectInfo != null && dnsDao != null && ipConnectInfo.isValid()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The task runs later on the executor thread, so the earlier check on the
                    // caller's thread does not guarantee a DAO here.
                    if (dnsDao == null) return;
                    IPConnectInfo savedIpConnetInfo = dnsDao.getConnectInfo(ipConnectInfo.getHost(), ipConnectInfo.getIp(),ipConnectInfo.getDate());
                    if (savedIpConnetInfo == null) {
                        dnsDao.addConnectInfo(ipConnectInfo);
                        return;
                    }
                    //已保存的成功或失败次数少于当前数据时才更新
                    if (savedIpConnetInfo.getTotalSuccCount() < ipConnectInfo.getTotalSuccCount()
                            || savedIpConnetInfo.getTotalErrorCount() < ipConnectInfo.getTotalErrorCount()) {
                        dnsDao.updateConnectInfo(ipConnectInfo);
                    }

                }
            };
            SDKExecutorService.getInstance().submit(runnable);
        }
    }

    /**
     * Overwrites without looking first. If no row matches host, date and ip, zero rows change and
     * nothing is inserted.
     */
    public static void updateIPConnectInfoAsync(final IPConnectInfo ipConnectInfo) {
        LogHelper.d("QueryManager","updateIPConnectInfoAsync ipConnectInfo="+ipConnectInfo);

        if (ipConnectInfo != null && dnsDao != null && ipConnectInfo.isValid()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (dnsDao == null) return;
                    dnsDao.updateConnectInfo(ipConnectInfo);
                }
            };
            SDKExecutorService.getInstance().submit(runnable);
        }
    }

    /**
     * A null or empty beforeDate is ignored. Otherwise rows are removed by a text comparison on
     * the DATE column.
     */
    public static void clearExpiredConnectInfoAsync(final String beforeDate) {
        LogHelper.d("QueryManager","clearExpiredConnectInfoAsync beforeDate="+beforeDate);

        if (!StringVerifyUtil.isEmpty(beforeDate) && dnsDao != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (dnsDao != null) {
                        dnsDao.deleteConnectInfos(beforeDate);
                    }
                }
            };
            SDKExecutorService.getInstance().submit(runnable);
        }
    }

    /**
     * Runs on the caller's thread. The local copy makes the null check and the query use the same
     * DAO even if init swaps the field in between. A null or empty date returns every row.
     */
    @WorkerThread
    public static List<IPConnectInfo> getAllConnectInfo(String date) {
        LogHelper.d("QueryManager","getAllConnectInfo date="+date);
        DnsDaoImpl dao = dnsDao;
        if (dao == null) return new ArrayList<>();
        return dao.getAllConnectInfos(date);
    }

    /**
     * Empties the IP_CONNECT_INFO table but keeps the table itself.
     */
    public static void deleteTableAsync() {
        LogHelper.d("QueryManager","deleteTableAsync");

        if (dnsDao == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dnsDao != null) {
                    dnsDao.deleteTable();
                }
            }
        };
        SDKExecutorService.getInstance().submit(runnable);
    }

}
