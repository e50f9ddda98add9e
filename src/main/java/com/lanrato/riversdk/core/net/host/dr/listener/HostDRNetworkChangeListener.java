/*
 * Network-state listener whose connect and disconnect callbacks both do nothing, so registering it
 * has no effect.
 */
package com.lanrato.riversdk.core.net.host.dr.listener;

import com.lanrato.riversdk.core.net.NetworkStateManager;

public class HostDRNetworkChangeListener implements NetworkStateManager.OnNetworkChangedListener {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {

    }
}
