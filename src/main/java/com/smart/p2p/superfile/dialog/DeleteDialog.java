package com.smart.p2p.superfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smart.p2p.superfile.R;

import java.io.File;
import java.util.List;

/**
 * Asks before deleting the files given to setFiles or setFileList, then hands them to the
 * listener.
 */
public class DeleteDialog extends BaseDialog {

    File[] files;
    Listener listener;

    public DeleteDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    public void setFiles(File... files) {
        this.files = files;
        ((TextView) contentView.findViewById(R.id.message)).setText(context.getString(R.string.delete_file_tip, files.length));
    }

    /**
     * The list is copied, so later changes to it do not reach the dialog.
     */
    public void setFileList(List<File> files) {
        setFiles(files.toArray(new File[files.size()]));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                if (listener != null) {
                    listener.deleteFiles(this, files);
                }
                // Falls through: confirming also closes the dialog.
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public interface Listener {
        void deleteFiles(Dialog dialog, File... files);
    }
}
