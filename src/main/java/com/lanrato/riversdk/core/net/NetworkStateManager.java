/*
 * NetworkStateManager is a process-wide singleton that spreads connectivity changes to every
 * registered OnNetworkChangedListener. init registers a RiverNetworkCallback with the system
 * ConnectivityManager, and its onAvailable and onLost both lead to handleNetworkChange, which
 * calls onConnected or onDisconnected on each listener. NetworkStateReceiver is the broadcast
 * path: it checks the active network and calls only the one listener it was built with, and only
 * below API M. NetworkChangeForwarder turns listener calls back into handleNetworkChange, so a
 * receiver built with one reaches all registered listeners.
 */
package com.lanrato.riversdk.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 网络状态管理，监听网络状态变化
 * 包含2个方式来监听网络变化
 * 1、使用{@link NetworkStateReceiver}来监听系统网络变化广播
 * 2、使用{@link  ConnectivityManager#registerNetworkCallback(NetworkRequest, ConnectivityManager.NetworkCallback)} 来监听网络变化
 *
 */
public class NetworkStateManager {

    private static final String TAG = "NetworkStateManager";
    private  static final int NETWORK_DISCONNECTED = 0;
    private static final int NETWORK_CONNECTED = 1;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile NetworkStateManager instance;
    /**
     * A set, so adding the same listener twice still yields a single notification; membership
     * follows the listener's equals.
     */
    private final Set<OnNetworkChangedListener> listeners = new CopyOnWriteArraySet<>();
    private NetworkStateManager(){

    }

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加网络变化的具体实现者
     */
    public void registerNetworkChangeListener(OnNetworkChangedListener networkChangeListener){
        if(networkChangeListener != null){
            //添加实际生效的网络处理者引用
            listeners.add(networkChangeListener);
        }
    }

    /**
     * 删除网络变化监听者，一般会在对象的生命周期的结束前关闭，防止内存泄漏
     * @param networkChangeListener
     */
    public void unregisterNetworkChangeListener(OnNetworkChangedListener networkChangeListener){
        if(networkChangeListener != null){
            listeners.remove(networkChangeListener);
        }
    }

    private void handleNetworkChange(int networkState){
        LogHelper.i(TAG,"handleOnNetworkChange networkState:"+networkState);
        // With no listeners a change is only logged.
        if(listeners.size() == 0){
            return;
        }
        switch (networkState){
            case NETWORK_DISCONNECTED:
                // The set is copy-on-write, so registering or unregistering a listener during
                // the loop does not affect the snapshot being iterated.
                for(OnNetworkChangedListener l: listeners){
                    l.onDisconnected();
                };
                break;

            case NETWORK_CONNECTED:
                for(OnNetworkChangedListener l: listeners){
                    l.onConnected();
                };
                break;
            default:
                break;
        }
    }

    /**
     * 网络变化监听接口
     *
     */
    public interface OnNetworkChangedListener{
        /**
         * 网络连接已经连接上
         */
        void onConnected();
        /**
         * 断网之后
         */
        void onDisconnected();
    }

    private class NetworkChangeForwarder implements OnNetworkChangedListener{

        @Override
        public void onConnected() {
            handleNetworkChange(NETWORK_CONNECTED);
        }

        @Override
        public void onDisconnected() {
            handleNetworkChange(NETWORK_DISCONNECTED);
        }
    }

    /**
     * 监听网路状态的广播接受者
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {

        private final OnNetworkChangedListener listener;

        public NetworkStateReceiver(OnNetworkChangedListener listener) {
            this.listener = listener;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG,"NetworkStateReceiver onReceive!");
            // A receiver built with a null listener ignores every broadcast.
            if(listener == null){
                return;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // On API M and later this receiver does nothing, leaving those devices to the callback
            // registered by init.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                // 旧版本的安卓机处理，新版本的安卓机使用 registerNetworkCallback来处理
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                // No active network counts the same as a network that is not connected, and both
                // lead to onDisconnected.
                if(activeNetworkInfo != null && activeNetworkInfo.isConnected()){
                    listener.onConnected();
                }else{
                    listener.onDisconnected();
                }
            }

        }
    }

    /**
     * Not static, so it holds the manager and can call handleNetworkChange on it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public class RiverNetworkCallback extends ConnectivityManager.NetworkCallback{
        private final Set<Network> availableNetworks = new HashSet<>();

        public RiverNetworkCallback() {
            super();
        }

        @Override
        public void onAvailable(Network network) {
            LogHelper.i(TAG,"RiverNetworkCallback onAvailable!");
            super.onAvailable(network);
            availableNetworks.add(network);
            // The system calls this once per matching network, so with several networks listeners
            // may hear onConnected more than once; it runs on a thread ConnectivityManager
            // supplies, not necessarily the main thread.
            handleNetworkChange(NETWORK_CONNECTED);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // Capability changes reach only the superclass and never notify listeners.
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            LogHelper.w(TAG,"RiverNetworkCallback onLost!");
            super.onLost(network);
            // Fires when any single matching network goes away; listeners get onDisconnected
            // only once no matching network is still up.
            availableNetworks.remove(network);
            if (availableNetworks.isEmpty()) {
                handleNetworkChange(NETWORK_DISCONNECTED);
            }
        }
    }

    /**
     * 初始化监听网络状态变化，使用 registerNetworkCallback 监听
     * @param context 用于获取 ConnectivityManager
     */
    public void init(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // 使用 NetworkRequest  默认匹配所有网络，包括蜂窝网络
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            // Every call to init registers another callback, so calling it twice makes each change
            // reach every listener twice.
            connectivityManager.registerNetworkCallback(networkRequest,new RiverNetworkCallback());
        }

    }
}
