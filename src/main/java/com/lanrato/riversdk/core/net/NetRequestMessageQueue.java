/*
 * NetRequestMessageQueue is a blocking priority queue of NetRequestMessage, starting at capacity
 * 16, in which take() returns the message with the largest NetPriority value first, so SUPER
 * leaves before MAX, NORMAL and MIN.
 */
package com.lanrato.riversdk.core.net;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 自定义的网络请求队列
 * 主要会使用到{@link PriorityBlockingQueue#take()} 取走队列中的元素，
 * 元素按优先级排序，优先级高的先出队
 */
public class NetRequestMessageQueue extends PriorityBlockingQueue<NetRequestMessage> {

    public NetRequestMessageQueue() {
        super(16,new PriorityComparator());
    }

    private static class PriorityComparator implements Comparator<NetRequestMessage> {
        @Override
        public int compare(NetRequestMessage netMessage1, NetRequestMessage netMessage2) {
            // Equal priorities compare as 0, so messages of the same priority come out in no
            // guaranteed order.
            if(netMessage1.getPriority() == netMessage2.getPriority()){
                return 0;
            }else if(netMessage1.getPriority() > netMessage2.getPriority()){
                // 优先级大的消息放到队列的头结点位置
                return -1;
            }else{
                return 1;
            }
        }
    }
}
