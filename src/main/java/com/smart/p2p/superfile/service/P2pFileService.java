package com.smart.p2p.superfile.service;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.smart.p2p.superfile.AdIds;
import com.smart.p2p.superfile.model.FileHeader;
import com.smart.p2p.superfile.wifidirect.EmptyP2pListener;
import com.smart.p2p.superfile.wifidirect.WifiP2pCallback;
import com.smart.p2p.superfile.wifidirect.WifiP2pListener;
import com.smart.p2p.superfile.wifidirect.WifiP2pReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;

/**
 * Wi-Fi Direct for the whole app. Peer mode (discovery, connecting) runs while a sender asks for
 * it; the server socket that receives files into ReciverFile runs as long as the service lives.
 */
public class P2pFileService extends Service implements WifiP2pCallback {

    public static final int PORT = 8988;
    public static final String REFRESH_ACTION = "com.smart.explorer.smartfile.RECIVER_FILE_REFRESH_ACTION";

    public class LocalBinder extends Binder {
        public P2pFileService getService() {
            return P2pFileService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    WifiP2pManager manager;
    WifiP2pManager.Channel channel;
    WifiP2pReceiver receiver;
    WifiP2pListener listener = new EmptyP2pListener();
    ServerSocket serverSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
        channel = manager.initialize(this, getMainLooper(), this);
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(PORT));
            AdIds.executor.execute(new Runnable() {
                @Override
                public void run() {
                    acceptTransfers(serverSocket);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPeerMode();
        try {
            // Ends the accept loop.
            if (serverSocket != null) serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(WifiP2pListener listener) {
        this.listener = listener;
    }

    /**
     * Listens to the Wi-Fi P2P broadcasts and starts looking for peers.
     */
    public void startPeerMode() {
        if (receiver == null) {
            receiver = new WifiP2pReceiver(this);
            registerReceiver(receiver, WifiP2pReceiver.createFilter());
        }
        discoverPeers();
    }

    /**
     * Stops discovery, leaves the group and forgets the listener.
     */
    public void stopPeerMode() {
        if (receiver == null) {
            return;
        }
        unregisterReceiver(receiver);
        receiver = null;
        listener = new EmptyP2pListener();
        manager.stopPeerDiscovery(channel, null);
        manager.removeGroup(channel, null);
    }

    public void discoverPeers() {
        manager.discoverPeers(channel, null);
    }

    /**
     * This side asks not to own the group, so the peer becomes group owner and receives on its
     * server socket.
     */
    public void connectToDevice(WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.groupOwnerIntent = 0;
        config.wps.setup = WpsInfo.PBC;
        manager.connect(channel, config, null);
    }

    /**
     * The name other devices see. The platform keeps this method hidden, so it is looked up.
     */
    public void setDeviceName(String name) {
        try {
            WifiP2pManager.class.getMethod("setDeviceName", WifiP2pManager.Channel.class, String.class,
                    WifiP2pManager.ActionListener.class).invoke(manager, channel, name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelDisconnected() {
        channel = manager.initialize(this, getMainLooper(), this);
    }

    @Override
    public void onDisconnected() {
        listener.onGroupRemoved();
    }

    @Override
    public void onDeviceChanged(WifiP2pDevice wifiP2pDevice) {
        listener.onThisDeviceChanged(wifiP2pDevice);
    }

    /**
     * The group owner is the receiver. SendFileFragment passes the int on to Socket.connect, which
     * takes it as its timeout in ms.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (info.isGroupOwner) {
            listener.onHostConnected(info.groupOwnerAddress.getHostAddress(), PORT);
        } else {
            listener.onSocketConnected(new InetSocketAddress(info.groupOwnerAddress, PORT), PORT);
        }
    }

    @Override
    public void onPeersAvailable(Collection<WifiP2pDevice> peers) {
        listener.onPeersFound(peers);
    }

    @Override
    public void onDiscoveryChanged(boolean started) {
        // SendFileFragment takes onSearchStarted as its failure path, so a start is not handed on.
        if (!started) {
            listener.onSearchStopped();
        }
    }

    private void acceptTransfers(ServerSocket server) {
        try {
            while (true) {
                final Socket socket = server.accept();
                AdIds.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        receiveFile(socket);
                    }
                });
            }
        } catch (Exception e) {
            // closed in onDestroy
        }
    }

    /**
     * One file per connection: a FileHeader object, then its bytes as block data. A file that
     * arrives short is deleted.
     */
    private void receiveFile(Socket socket) {
        FileOutputStream fos = null;
        File file = null;
        try {
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            FileHeader header = (FileHeader) in.readObject();
            File dir = new File(Environment.getExternalStorageDirectory(), "ReciverFile");
            dir.mkdirs();
            file = new File(dir, header.getName());
            fos = new FileOutputStream(file);
            byte[] bytes = new byte[1048576];
            long left = header.getLength();
            int length;
            while (left > 0 && (length = in.read(bytes, 0, (int) Math.min(bytes.length, left))) != -1) {
                fos.write(bytes, 0, length);
                left -= length;
            }
            fos.close();
            fos = null;
            if (left > 0) {
                file.delete();
                return;
            }
            sendBroadcast(new Intent(REFRESH_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) file.delete();
        } finally {
            try {
                if (fos != null) fos.close();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
