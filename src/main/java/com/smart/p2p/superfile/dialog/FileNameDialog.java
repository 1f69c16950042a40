/*
 * Collects a folder name and hands it, trimmed, to the Listener along with the dialog itself; the
 * listener does the creating. Confirm and cancel share one switch, where confirm falls through to
 * dismiss. show clears the field on each opening, so a dialog instance that is reused does not
 * bring back the last name typed.
 */
package com.smart.p2p.superfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.util.AppUtils;

/**
 * Asks for the name of a new folder. An empty name is refused and the dialog stays open.
 */
public class FileNameDialog extends BaseDialog {

    /**
     * May be null, in which case confirm just closes the dialog.
     */
    Listener listener;

    public FileNameDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_file_name, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                EditText editText = (EditText) contentView.findViewById(R.id.name);
                // Trimming makes an all-space entry count as empty and keeps outer spaces out of
                // the folder name.
                String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AppUtils.showToast(context, R.string.input_file_name);
                    // Returning here skips the fall-through, so the dialog stays open for another
                    // try.
                    return;
                }
                if (listener != null) {
                    listener.createFolder(this, name);
                }
                // Falls through: confirming also closes the dialog.
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        // The field is cleared after the dialog is shown.
        super.show();
        ((EditText) contentView.findViewById(R.id.name)).getText().clear();
    }

    /**
     * The dialog is passed along so the caller can tell which dialog sent the name.
     */
    public interface Listener {
        void createFolder(Dialog dialog, String name);
    }
}
