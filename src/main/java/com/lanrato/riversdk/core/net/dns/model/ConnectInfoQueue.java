/*
 * A hand-written doubly linked list of IPConnectInfo, chained through the nodes' own prev and next
 * fields and kept newest-first by timestamp under an optional capacity. enqueueInfo is the main
 * path. It validates the node and unlinks any node with the same host and ip. insertSorted then
 * links the new node in place, and trimToCapacity drops the oldest tail node. count mirrors the
 * number of linked nodes, and every link or unlink path adjusts it. Because the links live in the
 * node itself, one IPConnectInfo instance can sit in only one queue at a time.
 */
package com.lanrato.riversdk.core.net.dns.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * IP 域名连接信息集合，以双向链表实现，按时间戳倒序排列。
 * 存放从服务器下载的和 APP 登录成功上报自带的连接信息
 */
public class ConnectInfoQueue {
    private static final String TAG = "ConnectInfoQueue";
    /** 队列最大容量，默认 6， 0 或负数表示不限制大小*/
    private int capacity = 6;
    /**
     * Pointer to first entry in list.
     */
    private volatile IPConnectInfo head;

    /**
     * Pointer to last entry in list.
     */
    private volatile IPConnectInfo tail;

    /**
     *  total nodes info
     */
    private volatile int count = 0;

    /**
     * 默认容量队列
     */
    public ConnectInfoQueue() {

    }

    /**
     * @param capacity
     *      设置队列的最大容量，小于等于 0 表示不限制大小
     */
    public ConnectInfoQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * The node goes before the first node with a strictly older timestamp, or at the end, so ties
     * keep arrival order. count is incremented before trimming so trimToCapacity sees the new
     * size. Example: capacity 2 holding [50,40] plus 45 gives [50,45,40], and 40 is then dropped.
     * Inserting 10 instead appends it and immediately removes it again.
     */
    private void insertSorted(IPConnectInfo node) {
        IPConnectInfo tempNode = head;
        // 基于时间戳做倒序排序
        while (tempNode != null) {
            if (tempNode.getTimestamp() < node.getTimestamp()) {
                break;
            }
            tempNode = tempNode.next;
        }

        if (tempNode == null) {
            linkLast(node);
        } else {
            linkBefore(node, tempNode);
        }
        count++;

        trimToCapacity();
    }

    /**
     * Returns the index of the first occurrence of the specified element in this queue, or -1 if this queue does not contain the element.
     */
    private int indexOf(IPConnectInfo o) {
        if (o == null) {
            return -1;
        }
        int index = 0;
        IPConnectInfo tempNode = head;
        while (tempNode != null) {
            // Matching is by host and ip through IPConnectInfo.equals, not by identity.
            if (o.equals(tempNode)) {
                return index;
            }
            tempNode = tempNode.next;
            index++;
        }
        return -1;
    }

    /**
     * 链接第一个节点(需要考虑队列是否为空，不安全)
     */
    private void linkFirst(IPConnectInfo e) {
        // Used only when the queue is empty, so e becomes both head and tail.
        final IPConnectInfo f = head;
        e.next = f;
        head = e;
        if (f == null) {
            tail = e;
        } else {
            f.prev = e;
        }
    }

    /**
     * 链接最后一个节点(需要考虑队列是否为空，不安全)
     */
    private void linkLast(IPConnectInfo e) {
        // Appends e after the current tail; on an empty queue e also becomes head.
        final IPConnectInfo l = tail;
        e.prev = l;
        tail = e;
        if (l == null) {
            head = e;
        } else {
            l.next = e;
        }
    }

    /**
     * succ must be a node of this queue. When succ was the head, e becomes the new head.
     */
    private void linkBefore(IPConnectInfo e, IPConnectInfo succ) {
        final IPConnectInfo pred = succ.prev;
        e.prev = pred;
        e.next = succ;
        succ.prev = e;
        if (pred == null) {
            head = e;
        } else {
            pred.next = e;
        }
    }

    /**
     * 添加多个结点，如果结点已经存在需要覆盖原先的
     *
     * @param collection 批量的结点信息
     * @return 是否成功
     */
    public synchronized boolean addAll(List<IPConnectInfo> collection) {
        // Null or empty input returns false without touching the queue.
        if (collection == null || collection.size() == 0) {
            return false;
        }
        // 先去重，再逐条插入或更新
        Iterator<IPConnectInfo> iterator = new HashSet<>(collection).iterator();
        while (iterator.hasNext()) {
            // Each element goes through enqueueInfo, so invalid ones are skipped silently and the
            // method still returns true. Final order is set by timestamp, but ties follow the
            // HashSet's iteration order.
            enqueueInfo(iterator.next());
        }
        return true;
    }

    /**
     * 清空队列
     */
    public synchronized void clear() {
        // Every node's links are cleared before head, tail and count are reset, so removed nodes
        // carry no stale pointers into a later queue.
        for (IPConnectInfo current = head; current != null; ) {
            IPConnectInfo tempNode = current.next;
            current.next = null;
            current.prev = null;
            current = tempNode;
        }
        head = tail = null;
        count = 0;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * 返回指定 host 和 ip 的IPConnectInfo，不存在时返回 null
     */
    public synchronized IPConnectInfo hasInfo(final String host, final String ip) {
        // Lookup uses host and ip only, the same keys as equals, and returns the match nearest the
        // newest end. It is also called from inside the synchronized enqueueInfo.
        if (head == null || host == null || ip == null) {
            return null;
        }
        IPConnectInfo tempNode = head;
        while (tempNode != null) {
            if (host.equals(tempNode.getHost()) && ip.equals(tempNode.getIp())) {
                return tempNode;
            }
            tempNode = tempNode.next;
        }
        return null;
    }

    /**
     * 插入或更新一个 IP 连接信息
     */
    public synchronized boolean enqueueInfo(IPConnectInfo connectInfo) {
        if (connectInfo == null || connectInfo.isValid() == false) {
            return false;
        }
        // 先尝试链接第一个结点
        if (head == null) {
            linkFirst(connectInfo);
            count++;
            return true;
        }

        // 判断结点是否已存在
        final IPConnectInfo o = hasInfo(connectInfo.getHost(), connectInfo.getIp());
        // The old node is replaced, not merged. The new node's counters and timestamp take over,
        // and its position is recomputed from its own timestamp.
        if (o != null) {
            // 如果结点已存在，需要覆盖之前的结点。
            unlink(o);
            count--;
        }
        // 将新结点按照时间戳插入到合适的位置。基于时间戳做倒序排序
        insertSorted(connectInfo);
        return true;
    }

    /**
     * 新节点插入后的处理。指定容量大小时，如果容量超过指定数则移除尾部的一个最旧的节点
     */
    private void trimToCapacity() {
        // A capacity of zero or less means unbounded.
        if (capacity <= 0) {
            return;
        }
        // One removal per insertion keeps count at or below capacity. count > capacity > 0
        // guarantees a tail exists for unlinkLast.
        if (count > capacity) {
            unlinkLast();
            count--;
        }

    }


    /**
     * 移除首节点，(需要考虑队列是否为空，不安全)
     *
     * @return 返回移除掉的首节点
     */
    private IPConnectInfo unlinkFirst() {
        // 移除第一个节点，然后第二个节点成为新的首节点（new head）
        final IPConnectInfo f = head;
        // Requires a non-empty queue. If the old head was the only node, tail is reset to null as
        // well.
        final IPConnectInfo next = f.next;
        f.next = null;
        head = next;
        if (next == null) {
            tail = null;
        } else {
            next.prev = null;
        }
        return f;
    }

    /**
     * unlink the last node, (assumes this queue is not empty)
     * 移除尾部节点，(使用者必须事先判断是否为空)
     *
     * @return 移除的尾节点
     */
    private IPConnectInfo unlinkLast() {
        // 移除尾节点，然后倒第二个节点成为新尾节点（new tail）
        final IPConnectInfo l = tail;
        // Requires a non-empty queue; on an empty one l is null and this line throws.
        final IPConnectInfo prev = l.prev;
        l.prev = null;
        tail = prev;
        if (prev == null) {
            head = null;
        } else {
            prev.next = null;
        }
        return l;
    }

    /**
     * Unlinks non-null node x.
     */
    private IPConnectInfo unlink(IPConnectInfo x) {
        // Handles head, tail, middle and single-node cases: a null prev means x was head, and a
        // null next means x was tail.
        final IPConnectInfo next = x.next;
        final IPConnectInfo prev = x.prev;

        if (prev == null) {
            head = next;
        } else {
            prev.next = next;
            x.prev = null;
        }

        if (next == null) {
            tail = prev;
        } else {
            next.prev = prev;
            x.next = null;
        }
        return x;
    }

    /**
     * removes the first {@link IPConnectInfo} equal to the given one from this queue.
     *
     * @return 是否移除成功
     */
    public synchronized boolean removeInfo(IPConnectInfo connectInfo) {
        // An invalid argument returns false even if an equal node is linked, because equality
        // ignores date while validity requires it.
        if (null == connectInfo || connectInfo.isValid() == false) {
            return false;
        }
        // Only the first equal node is removed. enqueueInfo keeps host plus ip unique, so there is
        // at most one.
        for (IPConnectInfo x = head; x != null; x = x.next) {
            if (connectInfo.equals(x)) {
                unlink(x);
                count--;
                return true;
            }
        }
        return false;
    }

    /**
     * 返回队列大小
     */
    public int size() {
        // An unsynchronized read of the volatile count.
        return count;
    }

    /**
     * 队列转成 list 方便遍历
     * @return 返回 list 集合
     */
    public synchronized List<IPConnectInfo> toList() {
        // The list holds the live nodes themselves in newest-first order, so setters called on its
        // elements change the queued entries.
        List<IPConnectInfo> taskList = new ArrayList<>(count);
        IPConnectInfo tempNode = head;
        while (tempNode != null){
            taskList.add(tempNode);
            tempNode = tempNode.next;
        }
        return taskList;
    }
}
