package com.smart.p2p.superfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.view.AddressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Browses the storage with an address bar and a list. As a folder picker, OK hands the listener
 * the folder being shown and the file given to setSelectedFile. As a file picker, the list also
 * shows files, and a tapped file is handed over at once with its own path.
 */
public class CheckFolderDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    Listener listener;
    boolean pickFile;
    String currentPath;
    File selectedFile;
    LinearLayout addressBar;
    List<File> items = new ArrayList<File>();
    ArrayAdapter<String> adapter;

    /**
     * File picker, starting at the storage root.
     */
    public CheckFolderDialog(Context context, Listener listener) {
        this(context, null, context.getString(R.string.check_file_title), listener);
        pickFile = true;
    }

    /**
     * Folder picker, starting at rootPath (the storage root when it is empty).
     */
    public CheckFolderDialog(Context context, String rootPath, String title, Listener listener) {
        super(context);
        this.listener = listener;
        currentPath = TextUtils.isEmpty(rootPath) ? Environment.getExternalStorageDirectory().getAbsolutePath() : rootPath;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_check_folder, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        ((TextView) contentView.findViewById(R.id.title)).setText(title);
        addressBar = (LinearLayout) contentView.findViewById(R.id.addresses);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) contentView.findViewById(R.id.folder_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    public void setControlsVisible(boolean visible) {
        contentView.findViewById(R.id.controls).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSelectedFile(File file) {
        this.selectedFile = file;
    }

    /**
     * Shows the folder at path: the address bar from the storage root down to it, then its
     * visible sub-folders (and files in the file picker), folders first, by name.
     */
    public void navigateTo(String path) {
        currentPath = path;
        addressBar.removeAllViews();
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        LinkedList<AddressButton> buttons = new LinkedList<AddressButton>();
        File pathFile = new File(path);
        while (pathFile != null && !pathFile.getAbsolutePath().equals(sdcard)) {
            buttons.addFirst(new AddressButton(context, this, pathFile.getAbsolutePath(), pathFile.getName()));
            pathFile = pathFile.getParentFile();
        }
        if (pathFile != null) {
            buttons.addFirst(new AddressButton(context, this, sdcard, context.getString(R.string.sd_card_storen)));
        }
        for (AddressButton button : buttons) {
            addressBar.addView(button);
        }

        items.clear();
        File[] list = new File(path).listFiles();
        if (list != null) {
            for (File f : list) {
                if (!f.getName().startsWith(".") && (f.isDirectory() || pickFile)) {
                    items.add(f);
                }
            }
        }
        Collections.sort(items, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        adapter.clear();
        for (File f : items) {
            adapter.add(f.getName());
        }
    }

    @Override
    public void show() {
        // The folder is listed again on every show, since its content may have changed.
        navigateTo(currentPath);
        super.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = items.get(position);
        if (f.isDirectory()) {
            navigateTo(f.getAbsolutePath());
        } else {
            dismiss();
            if (listener != null) {
                listener.onPathSelected(this, f.getAbsolutePath(), f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                dismiss();
                if (listener != null) {
                    listener.onPathSelected(this, currentPath, selectedFile);
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public interface Listener {
        void onPathSelected(Dialog dialog, String path, File file);
    }
}
