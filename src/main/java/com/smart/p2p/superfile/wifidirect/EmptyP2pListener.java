/*
 * Gives WifiP2pListener a do-nothing implementation of all seven callbacks, so a subclass
 * overrides only the events it handles.
 */
package com.smart.p2p.superfile.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetSocketAddress;
import java.util.Collection;

public class EmptyP2pListener implements WifiP2pListener {
	@Override
	public void onThisDeviceChanged(WifiP2pDevice wifiP2pDevice) {

	}

	@Override
	public void onSocketConnected(InetSocketAddress socketAddress, int port) {

	}

	@Override
	public void onHostConnected(String hostAddress, int port) {

	}

	@Override
	public void onPeersFound(Collection<WifiP2pDevice> peers) {

	}

	@Override
	public void onSearchStarted() {

	}

	@Override
	public void onSearchStopped() {

	}

	@Override
	public void onGroupRemoved() {

	}
}
