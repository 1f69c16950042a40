/*
 * Builds its content from dialog_device_list and fills the devices container through setDevices,
 * which can be called again while the dialog is shown to refresh the rows. Each row carries its
 * WifiP2pDevice as its tag, and a single onClick closes the dialog and reads that tag back.
 */
package com.smart.p2p.superfile.dialog;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.p2p.superfile.R;

import java.util.Collection;

/**
 * Lists the peers found; tapping one closes the dialog and hands the device to the listener.
 */
public class DeviceListDialog extends BaseDialog {

    Listener listener;
    ViewGroup deviceList;

    public DeviceListDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_device_list, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        deviceList = (ViewGroup) contentView.findViewById(R.id.devices);
    }

    /**
     * Replaces the rows with one per device, named by its device name or else its address.
     */
    public void setDevices(Collection<WifiP2pDevice> devices) {
        deviceList.removeAllViews();
        for (WifiP2pDevice device : devices) {
            // Inflated with the container as parent but not attached, so the row gets layout
            // params from the container. The row's root must be a TextView.
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_p2p_device, deviceList, false);
            // A device whose name is null or empty shows its address instead.
            row.setText(TextUtils.isEmpty(device.deviceName) ? device.deviceAddress : device.deviceName);
            row.setTag(device);
            row.setOnClickListener(this);
            deviceList.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        dismiss();
        if (listener != null) {
            // Only device rows are given this listener, so every tag that reaches here is a
            // WifiP2pDevice.
            listener.onDeviceSelected((WifiP2pDevice) v.getTag());
        }
    }

    public interface Listener {
        void onDeviceSelected(WifiP2pDevice device);
    }
}
