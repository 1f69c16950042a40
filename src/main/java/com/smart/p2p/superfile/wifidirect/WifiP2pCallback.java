/*
 * Declares Wi-Fi P2P events for disconnection, device, connection info, peer and discovery
 * changes; extending ChannelListener also requires onChannelDisconnected.
 */
package com.smart.p2p.superfile.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Collection;

public interface WifiP2pCallback extends WifiP2pManager.ChannelListener {
  void onDisconnected();
  
  void onDeviceChanged(WifiP2pDevice wifiP2pDevice);
  
  void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo);
  
  void onPeersAvailable(Collection<WifiP2pDevice> peers);
  
  /**
   * Discovery start and stop share this one boolean callback.
   */
  void onDiscoveryChanged(boolean started);
}
