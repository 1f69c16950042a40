/*
 * Turns the five Wi-Fi Direct broadcasts into calls on one callback held for the receiver's life;
 * any other action is ignored. The receiver should be registered with createFilter, since that
 * filter lists exactly the actions onReceive handles. Two paths call onDisconnected: a P2P state
 * other than enabled, and a connection change without a formed group.
 */
package com.smart.p2p.superfile.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Turns the WIFI_P2P_* broadcasts into WifiP2pCallback calls.
 */
public class WifiP2pReceiver extends BroadcastReceiver {

    /**
     * Receives every event, including null device values; it is never null-checked here.
     */
    private final WifiP2pCallback callback;

    public WifiP2pReceiver(WifiP2pCallback callback) {
        this.callback = callback;
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Wi-Fi P2P switched off drops any group.
            if (intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) != WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                callback.onDisconnected();
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            WifiP2pDeviceList peers = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
            // With no device list in the intent, onPeersAvailable is not called at all.
            if (peers != null) {
                callback.onPeersAvailable(peers.getDeviceList());
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            // Both a missing info extra and a group not yet formed (or removed) end in
            // onDisconnected.
            if (info != null && info.groupFormed) {
                callback.onConnectionInfoAvailable(info);
            } else {
                callback.onDisconnected();
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // The device extra is passed on as is, so it is null when the intent lacks it.
            callback.onDeviceChanged(device);
        } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
            // A missing discovery extra defaults to STOPPED, giving onDiscoveryChanged(false).
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
            callback.onDiscoveryChanged(state == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED);
        }
    }
}
