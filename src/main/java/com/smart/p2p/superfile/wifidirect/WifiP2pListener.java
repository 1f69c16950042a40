/*
 * Declares seven Wi-Fi P2P events covering this device, socket and host connections, found peers,
 * search start and stop, and group removal.
 */
package com.smart.p2p.superfile.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetSocketAddress;
import java.util.Collection;

public interface WifiP2pListener {
  void onThisDeviceChanged(WifiP2pDevice wifiP2pDevice);
  
  void onSocketConnected(InetSocketAddress socketAddress, int port);
  
  void onHostConnected(String hostAddress, int port);
  
  void onPeersFound(Collection<WifiP2pDevice> wifiP2pDeviceList);
  
  void onSearchStarted();
  
  void onSearchStopped();
  
  void onGroupRemoved();
}
