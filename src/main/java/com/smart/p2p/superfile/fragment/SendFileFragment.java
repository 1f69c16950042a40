/*
 * Keeps a list of file paths and sends them to a Wi-Fi Direct peer. Paths come from the fragment
 * arguments and from a folder picker. Pressing Send binds P2pFileService, which starts peer mode,
 * and found peers are offered in a device dialog whose pick asks the service to connect. Once
 * onSocketConnected supplies the remote address, a pooled task sends each file over its own socket
 * as a FileHeader object followed by raw bytes. The worker posts progress, completion and failure
 * to transferHandler, which updates the list on the UI thread. A 30-second timeout offers a retry
 * or closes the activity.
 */
package com.smart.p2p.superfile.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.p2p.superfile.AdIds;
import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.adapter.SendFileAdapter;
import com.smart.p2p.superfile.dialog.CantFindDevicesDialog;
import com.smart.p2p.superfile.dialog.CheckFolderDialog;
import com.smart.p2p.superfile.dialog.DeviceListDialog;
import com.smart.p2p.superfile.model.FileHeader;
import com.smart.p2p.superfile.service.P2pFileService;
import com.smart.p2p.superfile.util.AppUtils;
import com.smart.p2p.superfile.wifidirect.EmptyP2pListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Future;

public class SendFileFragment extends BaseFragment {


    public final static String TAG = "com.smart.p2p.superfile.c.c";

    /**
     * The paths travel under the bundle_params key, are read back in onCreate, and are loaded into
     * the adapter in onViewCreated.
     */
    public static SendFileFragment newInstance(ArrayList<String> paths) {
        Bundle args = new Bundle();
        args.putStringArrayList("bundle_params", paths);
        SendFileFragment fragment = new SendFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    ArrayList<String> filePaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePaths = getArguments().getStringArrayList("bundle_params");
    }

    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_p2p_send_file, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = findView(R.id.recycleView);
        adapter = new SendFileAdapter(context, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        findView(R.id.add_file).setOnClickListener(this);
        findView(R.id.send).setOnClickListener(this);
        findView(R.id.add_file_icon).setOnClickListener(this);
        findView(R.id.previous).setOnClickListener(this);
        // The empty view is updated after the adapter is filled, so it hides when the arguments
        // supplied any path.
        adapter.addAll(filePaths);
        updateEmptyView();
        adapter.notifyDataSetChanged();
    }

    CheckFolderDialog addFileDialog;
    SendFileAdapter adapter;
    P2pFileService service;
    CantFindDevicesDialog confirmDialog;

    DeviceListDialog deviceDialog;
    /**
     * Set by the first device picked in the device dialog. While it is set, later peer lists are
     * ignored, and only a retry after the timeout clears it.
     */
    WifiP2pDevice targetDevice;

    /**
     * Written by onSocketConnected and read by sendFile on the worker thread; while it is null,
     * sendFile returns without sending.
     */
    InetSocketAddress remoteAddress;
    int remotePort;
    /**
     * The one tracked send job. It is cancelled on error, on destroy and before a new Send
     * replaces it, and cancel(true) interrupts the loop between files.
     */
    Future sendTask;

    // what: 0 = progress update, 1 = file sent, 2 = transfer error
    private final Handler transferHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A failure puts the list back into edit mode, re-enables Send so the user can try
                // again, and stops any send job still running.
                case 2:
                    adapter.setRemoveHidden(false);
                    findView(R.id.send).setEnabled(true);
                    adapter.notifyDataSetChanged();
                    AppUtils.showToast(context, R.string.p2p_send_err);

                    if (sendTask != null) {
                        sendTask.cancel(true);
                    }
                    break;
                case 0:
                    try {
                        String path = (String) msg.obj;
                        int progress = msg.arg1;
                        if (TextUtils.isEmpty(path)) {
                            return false;
                        }

                        // Progress is matched to a row by its path. If the row is off screen there
                        // is no view holder and the update is dropped, so 40% for an unseen file
                        // simply does not show.
                        int pos = adapter.getItems().indexOf(path);
                        if (pos == -1) {
                            return false;
                        }
                        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
                        if (vh == null || !(vh instanceof SendFileAdapter.SendFileViewHolder)) {
                            return false;
                        }
                        SendFileAdapter.SendFileViewHolder sendHolder = (SendFileAdapter.SendFileViewHolder) vh;
                        // arg1 holds the whole percent computed in sendFile, so 25 makes the label
                        // read path(25%).
                        sendHolder.progressBar.setProgress(progress);
                        sendHolder.pathView.setText(path + "(" + progress + "%)");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        String path = (String) msg.obj;
                        if (!TextUtils.isEmpty(path)) {
                            int pos = adapter.getItems().indexOf(path);
                            if (pos != -1) {
                                adapter.removeAt(pos);
                                adapter.notifyDataSetChanged();
                                updateEmptyView();
                            }
                        }
                        AppUtils.showToast(context, R.string.p2p_send_finish);
                        // While files remain, the handler returns here, leaving Send disabled and
                        // the remove buttons hidden; they are restored only after the last file is
                        // removed.
                        if (adapter.getItemCount() > 0) {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.setRemoveHidden(false);
                    findView(R.id.send).setEnabled(true);
                    adapter.notifyDataSetChanged();

                    break;
            }
            return false;
        }
    });

    /**
     * On connect, the service gets transferListener and starts peer mode, and the wait dialog
     * shows. Any earlier timeout is removed before the 30-second one is posted, so only one is
     * pending.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((P2pFileService.LocalBinder) binder).getService();
            service.setCallback(transferListener);
            service.startPeerMode();
            // bound is also set when the bind is asked for; onServiceDisconnected never resets it.
            bound = true;
            showWaitDialog();
            handler.removeCallbacks(connectTimeoutTask);
            handler.postDelayed(connectTimeoutTask, 30000L);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    boolean bound;


    /**
     * Callbacks from P2pFileService. onSearchStarted is also called from this fragment as its
     * send-failure path.
     */
    EmptyP2pListener transferListener = new EmptyP2pListener() {

        @Override
        public void onSocketConnected(InetSocketAddress address, int remotePort) {
            // Hiding removal and disabling Send keep the list fixed while the worker sends; the
            // connection ends the wait, so the timeout is dropped.
            adapter.setRemoveHidden(true);
            findView(R.id.send).setEnabled(false);
            remoteAddress = address;
            SendFileFragment.this.remotePort = remotePort;
            handler.removeCallbacks(connectTimeoutTask);
            hideWaitDialog();
            // The job runs on the shared AdIds.executor, and its Future is kept so that failures,
            // onDestroy and a new Send can cancel it.
            sendTask = AdIds.executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Iterates a snapshot because transferHandler removes each path from the
                        // adapter as its file completes.
                        ArrayList<String> cpyList = new ArrayList<String>(adapter.getItems());
                        for (String path : cpyList) {
                            // A failed file cancels this task, which ends the loop.
                            if (Thread.currentThread().isInterrupted()) break;
                            sendFile(path);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        transferListener.onSearchStarted();
                    }

                }
            });
        }

        @Override
        public void onPeersFound(Collection<WifiP2pDevice> devices) {
            super.onPeersFound(devices);
            if (devices == null || devices.isEmpty()) {
                return;
            }
            //已经有目标设备了,其他设备请求忽略
            if (targetDevice != null) {
                return;
            }

            // The first non-empty peer list ends the wait and the timeout. The dialog is created
            // once and refilled with each new list.
            hideWaitDialog();
            handler.removeCallbacks(connectTimeoutTask);
            if (deviceDialog == null) {
                deviceDialog = new DeviceListDialog(context, new DeviceListDialog.Listener() {
                    @Override
                    public void onDeviceSelected(WifiP2pDevice device) {
                        // Picking a device fixes the target, asks the service to connect, and
                        // restarts the 30-second wait for onSocketConnected.
                        targetDevice = device;
                        service.connectToDevice(device);
                        showWaitDialog();
                        handler.removeCallbacks(connectTimeoutTask);
                        handler.postDelayed(connectTimeoutTask, 30000L);
                    }

                });
            }
            deviceDialog.setDevices(devices);
            deviceDialog.show();
        }

        @Override
        public void onSearchStarted() {
            super.onSearchStarted();
            // Every failure lands here: the running job is interrupted, and a what 2 message asks
            // transferHandler to restore the controls on the UI thread.
            if (sendTask != null) {
                sendTask.cancel(true);
            }
            Message msg = Message.obtain(transferHandler);
            msg.what = 2;
            msg.sendToTarget();
        }

    };

    /**
     * Fires 30 seconds after a wait starts unless a peer list or a connection removes it first. It
     * shows CantFindDevicesDialog, whose answer either searches again or closes the activity.
     */
    Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            hideWaitDialog();
            if (confirmDialog == null) {
                confirmDialog = new CantFindDevicesDialog(context, new CantFindDevicesDialog.Listener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // A retry starts over: an earlier pick is dropped, so new peers are
                            // offered again, and the timeout runs again.
                            targetDevice = null;
                            showWaitDialog();
                            service.discoverPeers();
                            handler.postDelayed(connectTimeoutTask, 30000L);
                        } else {
                            activity.finish();
                        }
                    }
                });
            }
            confirmDialog.show();
        }
    };

    /**
     * Sends one file on a fresh socket: a FileHeader with the name and length is written as an
     * object, then the content follows in 1 MiB reads. A blank path, a missing file or a directory
     * returns without any message, so its row stays listed. Success posts what 1, and any
     * exception goes to onSearchStarted.
     */
    private final void sendFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FileInputStream fis = null;
        Socket socket = null;
        ObjectOutputStream out = null;
        try {
            File file = new File(path);
            if (file == null || !file.exists() || file.isDirectory()) {
                return;
            }
            if (remoteAddress == null) {
                return;
            }
            socket = new Socket();
            socket.bind(null);
            socket.connect(remoteAddress, remotePort);
            out = new ObjectOutputStream(socket.getOutputStream());
            FileHeader header = new FileHeader(file.getName(), file.length());
            out.writeObject(header);
            // reset drops the stream's record of objects written so far, and flush pushes the
            // header out before the raw bytes start.
            out.reset();
            out.flush();
            fis = new FileInputStream(file);
            byte[] bytes = new byte[1048576];
            int length;
            long total = header.getLength();
            long write = 0;
            int progress = 0;
            while ((length = fis.read(bytes)) != -1) {
                out.write(bytes, 0, length);
                write += length;
                int temp;
                // The value is a whole percent of the header length, posted only when it changes;
                // 524288 of 2097152 bytes gives 25. An empty file never enters the loop, so a zero
                // total is never divided by.
                if (progress != (temp = (int) (write * 100.0F / total))) {
                    progress = temp;
                    Message msg = Message.obtain(transferHandler);
                    msg.what = 0;
                    msg.obj = path;
                    msg.arg1 = progress;
                    msg.sendToTarget();
                }
            }
            // Completion is posted only after the whole file has been written into the stream; the
            // streams and socket are closed in finally.
            Message msg = Message.obtain(transferHandler);
            msg.what = 1;
            msg.obj = path;
            msg.sendToTarget();
        } catch (Exception ex) {
            ex.printStackTrace();
            transferListener.onSearchStarted();
        } finally {
            try {
                if (out != null) out.close();
                if (fis != null) fis.close();
                if (socket != null) socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            // A bind that was asked for is undone even before the service connected; the timeout
            // and any running send are cleared either way.
            if (service != null) service.stopPeerMode();
            activity.unbindService(serviceConnection);
        }
        handler.removeCallbacks(connectTimeoutTask);
        if (sendTask != null) {
            sendTask.cancel(true);
        }
    }

    /**
     * The add-file icon doubles as the empty view and shows only while the adapter holds no paths.
     */
    public final void updateEmptyView() {
        View emptyView = findView(R.id.add_file_icon);
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.previous:
                activity.finish();
                break;
            case R.id.add_file_icon:
            case R.id.add_file:
                // The picker is built once with its controls hidden; a picked path that is already
                // in the list is dropped.
                if (addFileDialog == null) {
                    addFileDialog = new CheckFolderDialog(context, new CheckFolderDialog.Listener() {
                        @Override
                        public void onPathSelected(Dialog dialog, String path, File bytes) {
                            dialog.dismiss();
                            if (adapter.contains(path)) {//去除重复文件
                                return;
                            }
                            adapter.add(path);
                            updateEmptyView();
                            adapter.notifyDataSetChanged();

                        }
                    });
                    addFileDialog.setControlsVisible(false);
                }
                addFileDialog.show();
                break;
            case R.id.send:
                // Send needs at least one path. The first press binds the service, and the rest of
                // the flow runs from onServiceConnected. Later presses cancel any running job and
                // resend every listed path to the stored remote address without searching again.
                if (adapter.getItemCount() <= 0) {
                   AppUtils.showToast(context, R.string.p2p_send_no_file);
                    return;
                }
                if (!bound) {
                    Intent intent = new Intent(context, P2pFileService.class);
                    bound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    if (sendTask != null) {
                        sendTask.cancel(true);
                    }
                    sendTask = AdIds.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<String> cpyList = new ArrayList<String>(adapter.getItems());
                                for (String path : cpyList) {
                                    if (Thread.currentThread().isInterrupted()) break;
                                    sendFile(path);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                transferListener.onSearchStarted();
                            }

                        }
                    });
                }
                break;
        }
    }

}
