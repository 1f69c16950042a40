/*
 * Builds its content from dialog_cant_find_devices with BaseDialog's side margins and sends both
 * the retry and close buttons to one onClick.
 */
package com.smart.p2p.superfile.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.smart.p2p.superfile.R;

/**
 * Says that no device was found and offers to search again (true) or to close (false).
 */
public class CantFindDevicesDialog extends BaseDialog {

    Listener listener;

    public CantFindDevicesDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_cant_find_devices, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.retry).setOnClickListener(this);
        contentView.findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dismisses before calling back, so the listener can show this or another dialog right
        // away. Any view other than retry, including close, reports false.
        dismiss();
        if (listener != null) {
            listener.onResult(v.getId() == R.id.retry);
        }
    }

    public interface Listener {
        void onResult(boolean result);
    }
}
