/*
 * A thread-safe list of IPConnectInfo kept newest-first by timestamp, with an optional size limit.
 * enqueueInfo is the entry point. It rejects invalid entries and removes an entry with the same
 * host and ip. addInfo then puts the new one at its sorted position, and afterNodeInsertion drops
 * the oldest tail entry when the list is over capacity. Because the list extends
 * CopyOnWriteArrayList, every add and remove copies the backing array.
 */
package com.lanrato.riversdk.core.net.dns.model;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IP 域名连接信息集合。
 * 存放从服务器下载的和 APP 登录成功上报自带的连接信息
 */
public class ConnectInfoList extends CopyOnWriteArrayList<IPConnectInfo> {
    private static final String TAG = "ConnectInfoList";
    /** 队列最大容量，默认 6， 0 或负数表示不限制大小*/
    private int capacity = 6;

    /**
     * 默认容量队列
     */
    public ConnectInfoList() {

    }

    /**
     * @param capacity
     *      设置队列的最大容量，小于等于 0 表示不限制大小
     */
    public ConnectInfoList(int capacity) {
        this();
        this.capacity = capacity;
    }

    /**
     * Inserts before the first element whose timestamp is strictly smaller, so equal timestamps go
     * after existing ones. If no element is older, the new one is appended. Example: timestamps
     * [30,20,10] with a new 20 gives index 2, so the list becomes [30,20,20,10].
     */
    private void addInfo(IPConnectInfo connectInfo) {
        int insertOfIndex = -1;

        // 基于时间戳做倒序排序
        for (int index = 0; index < size(); index++) {
            IPConnectInfo ipConnectInfo = get(index);
            if (ipConnectInfo.getTimestamp() < connectInfo.getTimestamp()) {
                insertOfIndex = index;
                break;
            }
        }

        if (insertOfIndex == -1) {
            add(connectInfo);
        } else {
            add(insertOfIndex, connectInfo);
        }
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * 新节点插入后的处理。显示指定容量大小的情况下，如果容量超过指定数则移除尾部的一个最旧的节点
     */
    private void afterNodeInsertion() {
        // A capacity of zero or less disables trimming entirely.
        if (capacity <= 0) {
            return;
        }
        // Only one element is removed per call, which is enough because each enqueueInfo adds
        // exactly one.
        if (size() > capacity) {
            if (!isEmpty()) {
                IPConnectInfo remove = remove(size() - 1);
                LogHelper.d(TAG, "afterNodeInsertion removeLast!!" + StringVerifyUtil.objectToString(remove));
            }
        }

    }

    /**
     * 插入或更新一个 IP 连接信息
     */
    public synchronized boolean enqueueInfo(IPConnectInfo connectInfo) {
        if (connectInfo == null || connectInfo.isValid() == false) {
            return false;
        }

        // 已经在集合中，先移除掉
        if (contains(connectInfo)) {
            // 注意与 remove（IPConnectInfo）的实现有关。目前删除第一个符合相等的一个，且只删除一个
            remove(connectInfo);
        }
        // contains and remove use IPConnectInfo.equals, which compares host and ip only. So the
        // old entry is replaced even when its timestamp or statistics differ, and the new one
        // takes a fresh sorted position.
        addInfo(connectInfo);

        afterNodeInsertion();

        LogHelper.i(TAG, "enqueueInfo host:" + connectInfo.getHost() + " size: " + size());
        return true;
    }

}
