package com.smart.p2p.superfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.smart.p2p.superfile.R;

import java.io.File;

/**
 * Edits the name of the file given to setFile and hands the file with the new name to the
 * listener, which does the renaming.
 */
public class RenameDialog extends BaseDialog {

    File file;
    Listener listener;

    public RenameDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    /**
     * The name box starts with the current name.
     */
    public void setFile(File file) {
        this.file = file;
        ((EditText) contentView.findViewById(R.id.name)).setText(file.getName());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                EditText editText = (EditText) contentView.findViewById(R.id.name);
                String name = editText.getText().toString().trim();
                if (listener != null) {
                    listener.onFileRenamed(this, file, name);
                }
                // Falls through: confirming also closes the dialog.
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public interface Listener {
        void onFileRenamed(Dialog dialog, File file, String newName);
    }
}
