package com.smart.p2p.superfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smart.p2p.superfile.R;

import java.io.File;

/**
 * Shown when a zip or unzip is done: offers to open the folder given to setFile. With zip true
 * the message speaks of the new archive, otherwise of the extracted files; "open" hands the
 * folder to the listener, which decides what to show.
 */
public class UnzipCompleteDialog extends BaseDialog {

    File file;
    boolean zip;
    Listener listener;

    public UnzipCompleteDialog(Context context, Listener listener, boolean zip) {
        super(context);
        this.listener = listener;
        this.zip = zip;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_unzip_complete, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    public void setFile(File file) {
        this.file = file;
        ((TextView) contentView.findViewById(R.id.message)).setText(context.getString(zip ? R.string.zip_complete_tip : R.string.unzip_complete_tip, file.getAbsolutePath()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                if (listener != null) {
                    listener.showCategory(this, file);
                }
                // Falls through: confirming also closes the dialog.
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public interface Listener {
        void showCategory(Dialog dialog, File file);
    }
}
