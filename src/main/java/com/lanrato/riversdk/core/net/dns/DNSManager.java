/*
 * Keeps per-host records of how each resolved IP has fared, and reorders DNS answers so the
 * best-graded address comes first. init needs a non-empty whitelist; it then registers listeners,
 * pre-resolves the whitelisted hosts, loads yesterday's stored records and starts a scoring task
 * that runs every five minutes. Callers feed data through recordIPConnectInfo, after each
 * connection, and sortInetAddressList, after each lookup; both return early unless dnsEnabled and
 * initialized are set and the host is whitelisted. Every change to a record is mirrored to storage
 * through QueryManager's async methods. Scoring speed-tests each IP and passes the list to the
 * score plugins.
 */
package com.lanrato.riversdk.core.net.dns;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.core.net.dns.db.QueryManager;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfoList;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.core.net.dns.plugin.ScorePluginManager;
import com.lanrato.riversdk.core.net.dns.services.RiverSDKDNS;
import com.lanrato.riversdk.core.net.dns.services.impl.CacheDNS;
import com.lanrato.riversdk.core.net.dns.speedtest.SpeedTestManager;
import com.lanrato.riversdk.core.net.host.dr.HostDRManager;
import com.lanrato.riversdk.core.net.host.dr.listener.OnDomainChangeListener;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DNSManager {
    private static final String TAG = "DNSManager";

    /**
     * Marks an address that only appeared in a lookup. It creates or refreshes a record without
     * touching its success or failure counters.
     */
    private static final int STATE_LOOKUP = 0;
    private static final int STATE_SUCC = 1;
    private static final int STATE_FAIL = 2;

    /**
     * One minute. Pre-lookups closer together than this are skipped.
     */
    private static final long MIN_PRELOOKUP_INTERVAL = 60 * 1000;
    private static final long PRELOOKUP_TIMEOUT = 5000;

    private boolean preLookupEnabled = true;
    /**
     * Gate checked by the public entry points, initCacheData and ScoreTask. While it is false,
     * nothing is recorded, sorted, loaded or scored.
     */
    private boolean dnsEnabled = false;

    /**
     * Volatile because the scheduler and executor threads read these flags as well as the caller's
     * thread.
     */
    private volatile boolean initialized = false;
    /**
     * Set when the network drops; the next reconnect clears it and runs one pre-lookup.
     */
    private volatile boolean cacheCleared = false;
    /**
     * 0 means no pre-lookup has run yet, which lets the first one bypass the interval check.
     */
    private volatile long lastPreLookupTime = 0;

    private Context context;
    private ScoreTask scoreTask = null;

    private final RiverSDKDNS dnsService = new RiverSDKDNS();
    private final SpeedTestManager speedTestManager = new SpeedTestManager();
    private final ScorePluginManager scorePluginManager = new ScorePluginManager();

    /**
     * Only hosts in whiteList are pre-resolved, recorded or sorted. blackList holds full URLs
     * whose outcomes are not recorded. connectInfoMap maps each host to its IP records and is
     * concurrent because background loading, scoring and callers all touch it.
     */
    private final Set<String> whiteList = new CopyOnWriteArraySet<>();
    private final Set<String> blackList = new HashSet<>();
    private final Map<String, ConnectInfoList> connectInfoMap = new ConcurrentHashMap<>();

    /**
     * Produces the day key under which records are stored and queried.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
    /**
     * Yesterday's key is computed on first use and then reused; the current key is recomputed on
     * each call.
     */
    private String currentDate, yesterdayDate;
    /**
     * Two threads run the periodic ScoreTask.
     */
    private ScheduledThreadPoolExecutor scheduler =
            new ScheduledThreadPoolExecutor(2, SDKExecutorService.THREAD_FACTORY);

    private static volatile DNSManager instance;

    private DNSManager() {

    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to other
     * threads.
     */
    public static DNSManager getInstance() {
        if (instance == null) {
            synchronized (DNSManager.class) {
                if (instance == null) {
                    instance = new DNSManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty entries are ignored. The list overloads below ignore only a null or empty
     * list, not empty elements.
     */
    public void addBlackList(String url) {
        if (StringVerifyUtil.isNotEmpty(url)) {
            blackList.add(url);
        }
    }

    public void addWhiteList(String host) {
        if (StringVerifyUtil.isNotEmpty(host)) {
            whiteList.add(host);
        }
    }

    public void addBlackList(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            blackList.addAll(urls);
        }
    }

    public void addWhiteList(List<String> hosts) {
        if (hosts != null && hosts.size() > 0) {
            whiteList.addAll(hosts);
        }
    }

    public void clearWhiteList() {
        whiteList.clear();
    }

    @RiverLogger
    public void init(Context context) {
        LogHelper.d(TAG, "init context=" + context);
        if (whiteList.size() == 0) {
            return;
        }

        this.context = context;
        initialized = true;

        RiverDataMonitor.getInstance().addTrackNetworkInterceptor(new TrackNetworkInterceptor() {
            @Override
            public boolean intercept(String httpsUrl, String host) {
                // Returns true only when the URL equals the public DNS resolve endpoint exactly.
                return DNSConfig.GOOGLE_DNS_API.equals(httpsUrl);
            }
        });

        NetworkStateManager.getInstance().registerNetworkChangeListener(new DnsNetworkChangeListener());

        preLookup();
        initCacheData();
        scheduleScoreTask(0);
    }

    @RiverLogger
    public void recordIPConnectInfo(String host, String ip, String url, boolean isSucc) {
        LogHelper.d(TAG, "recordIPConnectInfo host=" + host + " ip=" + ip + " url=" + url + " isSucc=" + (isSucc ? 1 : 0));
        if (!dnsEnabled) {
            return;
        }

        if (!initialized) {
            LogHelper.d(TAG, "recordIPConnectInfo error, call init first!");
            return;
        }

        try {
            if (!isInWhiteList(host)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, host(" + host + ") not in whitelist");
                return;
            }

            if (isInBlackList(url)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, url(" + url + ") in blacklist");
                return;
            }

            updateConnectInfo(host, ip, isSucc ? STATE_SUCC : STATE_FAIL);
        } catch (Exception e) {
            LogHelper.w(TAG, "recordIPConnectInfo error:" + e);
        }
    }

    @RiverLogger
    public List<InetAddress> sortInetAddressList(String host, List<InetAddress> addressList) {
        LogHelper.d(TAG, "sortInetAddressList host=" + host + " addressList=" + addressList);
        if (!dnsEnabled) {
            return addressList;
        }

        if (addressList == null || addressList.size() == 0) {
            return addressList;
        }

        if (!initialized) {
            LogHelper.d(TAG, "sortInetAddressList error, call init first!");
            return addressList;
        }

        try {
            if (!isInWhiteList(host)) {
                LogHelper.w(TAG, "sortInetAddressList error, host(" + host + ") not in whitelist");
                return addressList;
            }

            // Creates the host's list up front, so connectInfoMap.get(host) below is never null.
            getConnectInfoList(host);
            for (InetAddress address : addressList) {
                updateConnectInfo(host, address.getHostAddress(), STATE_LOOKUP);
            }

            return sortByGrade(addressList, connectInfoMap.get(host));
        } catch (Exception e) {
            LogHelper.w(TAG, "sortInetAddressList error:" + e);
            return addressList;
        }
    }

    private boolean isInBlackList(String url) {
        if (StringVerifyUtil.isNotEmpty(url)) {
            return blackList.contains(url);
        }
        return false;
    }

    private boolean isInWhiteList(String host) {
        if (StringVerifyUtil.isNotEmpty(host)) {
            return whiteList.contains(host);
        }
        return false;
    }

    @WorkerThread
    private List<IPConnectInfo> loadYesterdayConnectInfos() {
        return QueryManager.getAllConnectInfo(getYesterdayDate());
    }

    private synchronized String getCurrentDate() {
        currentDate = dateFormat.format(new Date());
        return currentDate;
    }

    private String getYesterdayDate() {
        if (StringVerifyUtil.isEmpty(yesterdayDate)) {
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so on day 1 of a year, day 0 rolls back to the last
            // day of the previous year.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1);
            yesterdayDate = dateFormat.format(calendar.getTime());
        }
        return yesterdayDate;
    }

    private void initCacheData() {
        // QueryManager.init runs before any query. Yesterday's key is fixed before the async load
        // uses it. Clearing is then requested relative to yesterday's key.
        if (dnsEnabled) {
            QueryManager.init(context);
            getCurrentDate();
            getYesterdayDate();
            loadCacheAsync();
            clearExpiredConnectInfo();
        }
    }

    private void loadCacheAsync() {
        // On an executor thread, restores every whitelisted host from a single query result.
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                List<IPConnectInfo> allIpConnectInfos = loadYesterdayConnectInfos();
                for (String host : whiteList) {
                    restoreConnectInfo(allIpConnectInfos, host);
                }
            }
        };
        SDKExecutorService.getInstance().submit(loadTask);
    }

    @RiverLogger
    private void preLookup() {
        LogHelper.d(TAG, "preLookup");
        if (!preLookupEnabled) {
            return;
        }
        if (!initialized) {
            LogHelper.d(TAG, "preLookup error, call init first!");
            return;
        }
        if (whiteList.size() == 0) {
            return;
        }
        final long start = System.currentTimeMillis();
        if (lastPreLookupTime != 0) {
            if (start - lastPreLookupTime < MIN_PRELOOKUP_INTERVAL) {
                LogHelper.d(TAG, "preLookup error, too frequently!");
                return;
            }
        }
        lastPreLookupTime = start;
        Callable lookupTask = new Callable() {
            @Override
            public Object call() throws Exception {
                for (String host : whiteList) {
                    try {
                        dnsService.lookup(host);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
                LogHelper.i(TAG, "preLookup cost " + (System.currentTimeMillis() - start) + "ms.");
                return null;
            }
        };
        SDKExecutorService.getInstance().executeAsync(lookupTask, PRELOOKUP_TIMEOUT);
    }

    /**
     * findConnectInfo matches by IP alone. A missing IP is inserted as a new record. A found one
     * gets a fresh timestamp and today's date key, and its success or failure counter and time are
     * bumped; STATE_LOOKUP changes neither. The record is re-enqueued and persisted with an async
     * update.
     */
    private void updateConnectInfo(String host, String ip, int type) {
        ConnectInfoList linkedList = getConnectInfoList(host);
        IPConnectInfo info = findConnectInfo(linkedList, ip, getCurrentDate());
        if (info == null) {
            insertConnectInfo(host, ip, type);
            return;
        }

        long now = System.currentTimeMillis();
        info.setTimestamp(now);
        info.setHost(host);
        info.setIp(ip);
        info.setDate(getCurrentDate());
        if (type == STATE_SUCC) {
            info.setTotalSuccCount(info.getTotalSuccCount() + 1);
            info.setLastSuccTime(now);
        } else if (type == STATE_FAIL) {
            info.setTotalErrorCount(info.getTotalErrorCount() + 1);
            info.setLastFailedTime(now);
        }

        linkedList.enqueueInfo(info);

        QueryManager.updateIPConnectInfoAsync(info);
    }

    private void clearExpiredConnectInfo() {
        QueryManager.clearExpiredConnectInfoAsync(getYesterdayDate());
    }

    /**
     * Creates the host's list even when nothing was stored. Walks the stored records from last to
     * first, enqueues those belonging to this host, then scores the list straight away.
     */
    private void restoreConnectInfo(List<IPConnectInfo> allIpConnectInfos, String host) {
        ConnectInfoList linkedList = getConnectInfoList(host);
        if (allIpConnectInfos == null || allIpConnectInfos.size() == 0) {
            return;
        }
        int size = allIpConnectInfos.size();
        for (int i = size - 1; i >= 0; i--) {
            IPConnectInfo info = allIpConnectInfos.get(i);
            if (StringVerifyUtil.equals(host, info.getHost())) {
                linkedList.enqueueInfo(info);
            }
        }
        scoreConnectInfos(linkedList);
    }

    private ConnectInfoList getConnectInfoList(String host) {
        // Builds the list lazily the first time a host is seen.
        synchronized (connectInfoMap) {
            if (!connectInfoMap.containsKey(host)) {
                connectInfoMap.put(host, new ConnectInfoList());
            }
            return connectInfoMap.get(host);
        }
    }

    /**
     * A new record starts with its success or failure counter at 1 and that event's time, and is
     * persisted with an async insert.
     */
    private void insertConnectInfo(String host, String ip, int type) {
        ConnectInfoList linkedList = getConnectInfoList(host);
        IPConnectInfo info = new IPConnectInfo();
        long now = System.currentTimeMillis();
        info.setTimestamp(now);
        info.setHost(host);
        info.setIp(ip);
        info.setDate(getCurrentDate());
        if (type == STATE_SUCC) {
            info.setTotalSuccCount(1);
            info.setLastSuccTime(now);
        } else if (type == STATE_FAIL) {
            info.setTotalErrorCount(1);
            info.setLastFailedTime(now);
        }

        linkedList.enqueueInfo(info);
        QueryManager.insertIPConnectInfoAsync(info);
    }

    @RiverLogger
    private void clearDnsCache() {
        LogHelper.d(TAG, "clearDNSCache");
        cacheCleared = true;
        CacheDNS.clearCache();
    }

    /**
     * Drops the in-memory records and asks QueryManager to delete the stored table.
     */
    private void clearAllConnectInfo() {
        connectInfoMap.clear();
        QueryManager.deleteTableAsync();
    }

    /**
     * Lists of 0 or 1 addresses, or a host with no records, come back as the same list object.
     * Otherwise a copy is sorted by descending grade, and the input is never reordered; for
     * example, grades 80 and 60 put the 80 address first. Addresses without a record come after
     * graded ones, and null addresses come last.
     */
    private List<InetAddress> sortByGrade(final List<InetAddress> addressList, final ConnectInfoList connectInfos) {
        if (addressList == null || addressList.size() <= 1) {
            return addressList;
        }

        if (connectInfos == null || connectInfos.size() == 0) {
            return addressList;
        }
        List<InetAddress> sortedList = new ArrayList<InetAddress>(addressList);
        Collections.sort(sortedList, new Comparator<InetAddress>() {
            @Override
            public int compare(InetAddress o1, InetAddress o2) {
                if (o1 == null || o2 == null) {
                    return o1 == o2 ? 0 : (o1 == null ? 1 : -1);
                }

                IPConnectInfo info1 = findConnectInfo(connectInfos, o1.getHostAddress(), getCurrentDate());
                IPConnectInfo info2 = findConnectInfo(connectInfos, o2.getHostAddress(), getCurrentDate());
                if (info1 == null || info2 == null) {
                    return info1 == info2 ? 0 : (info1 == null ? 1 : -1);
                }

                if (info2.getGrade() > info1.getGrade()) {
                    return 1;
                }
                return info2.getGrade() < info1.getGrade() ? -1 : 0;
            }
        });

        return sortedList;
    }

    @WorkerThread
    private IPConnectInfo findConnectInfo(ConnectInfoList ipConnectInfos, String ip, String date) {
        if (ipConnectInfos == null || ipConnectInfos.size() == 0) {
            return null;
        }

        for (IPConnectInfo ipConnectInfo : ipConnectInfos) {
            if (StringVerifyUtil.equals(ip, ipConnectInfo.getIp())) {
                return ipConnectInfo;
            }
        }

        return null;
    }

    /**
     * 测速后交给评分插件计算评分
     *
     * @param ipConnectInfos IP connect info
     */
    private void scoreConnectInfos(final ConnectInfoList ipConnectInfos) {
        for (IPConnectInfo info : ipConnectInfos) {
            info.setRtt(speedTestManager.speedTest(info.getHost(), info.getIp()));
        }
        scorePluginManager.execute(ipConnectInfos);
    }

    /**
     * Reuses one ScoreTask instance. It runs after the given delay and then every 300,000 ms.
     */
    private void scheduleScoreTask(long delay) {
        if (scoreTask == null) {
            scoreTask = new ScoreTask();
        }
        scheduler.scheduleAtFixedRate(scoreTask, delay, DNSConfig.CONFIG_UPDATE_PERIOD, TimeUnit.MILLISECONDS);
    }

    private class ScoreTask implements Runnable {
        @Override
        public void run() {
            // Scores the live lists in place. The map is then cleared and refilled from a copy
            // taken under the map's lock, which keeps the same host-to-list entries.
            if (connectInfoMap != null && !connectInfoMap.isEmpty() && dnsEnabled) {
                long start = System.currentTimeMillis();
                for (Map.Entry<String, ConnectInfoList> entry : connectInfoMap.entrySet()) {
                    LogHelper.i(TAG, "calScore host:" + entry.getKey() + " size:" + entry.getValue().size());
                    scoreConnectInfos(entry.getValue());
                }

                synchronized (connectInfoMap) {
                    Map<String, ConnectInfoList> clone = new HashMap<>(connectInfoMap);
                    connectInfoMap.clear();
                    connectInfoMap.putAll(clone);
                    clone.clear();
                }
                LogHelper.i(TAG, "calScore cost " + (System.currentTimeMillis() - start) + "ms");
            }
            // Runs on every tick, even when scoring was skipped, and is still subject to the
            // one-minute interval check.
            if (preLookupEnabled) {
                preLookup();
            }
        }
    }

    private class DnsNetworkChangeListener implements NetworkStateManager.OnNetworkChangedListener {

        @Override
        @RiverLogger
        public void onConnected() {
            LogHelper.d(TAG + "$DnsNetworkChangeListener", "onConnected");
            // Pre-resolves only after a disconnect cleared the cache. Resetting the flag first
            // stops repeated connect events from triggering more pre-lookups.
            if (cacheCleared) {
                cacheCleared = false;
                preLookup();
            }
        }

        @Override
        @RiverLogger
        public void onDisconnected() {
            LogHelper.d(TAG + "$DnsNetworkChangeListener", "onDisconnected");
            clearDnsCache();
        }
    }

    /**
     * On a domain change, wipes the stored records, the whitelist and the resolver cache, then
     * refills the whitelist from HostDRManager's important hosts. The initialized flag is left as
     * it was.
     */
    public static class DNSDomainChangeListener implements OnDomainChangeListener {

        @Override
        public void onDomainChanged(String newDomain) {
            DNSManager dnsManager = getInstance();
            dnsManager.clearAllConnectInfo();
            dnsManager.clearWhiteList();
            dnsManager.clearDnsCache();
            dnsManager.addWhiteList(HostDRManager.getInstance().getImportantHosts());
        }
    }

}
