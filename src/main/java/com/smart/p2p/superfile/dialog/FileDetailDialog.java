/*
 * Fills the detail dialog with one file's values, each put through a formatted string resource.
 * The constructor inflates the layout once and keeps it in contentView, so showFileDetail can be
 * called again on the same dialog to refill the same TextViews for another file. The confirm
 * button only closes the dialog.
 */
package com.smart.p2p.superfile.dialog;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a file's name, path, size (a folder's is the total of its content) and last change date.
 */
public class FileDetailDialog extends BaseDialog {

    public FileDetailDialog(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_file_detail, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    public void showFileDetail(File file) {
        ((TextView) contentView.findViewById(R.id.name)).setText(context.getString(R.string.detail_name, file.getName()));
        ((TextView) contentView.findViewById(R.id.path)).setText(context.getString(R.string.detail_path, file.getAbsolutePath()));
        ((TextView) contentView.findViewById(R.id.size)).setText(context.getString(R.string.detail_size, Formatter.formatFileSize(context, AppUtils.computeFileSize(file))));
        // lastModified returns 0 for a file that does not exist, which formats as the epoch in the
        // device's time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(file.lastModified()));
        ((TextView) contentView.findViewById(R.id.date)).setText(context.getString(R.string.detail_date, date));
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs first; only the confirm button is handled here.
        super.onClick(v);
        if (v.getId() == R.id.confirm) {
            dismiss();
        }
    }
}
