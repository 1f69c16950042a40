/*
 * Lists files from one folder under external storage, or from a category or search result, and
 * lets the user sort, switch between list and grid, create folders and act on a multi-selection.
 * onCreate reads the starting state from the launch extras. onResume is the single reload path: it
 * rebuilds the address bar, hands the file lookup to AdIds.executor, then fills fileAdapter and
 * sorts it newest first. Buttons, Back, the search key, dialog callbacks and the refresh broadcast
 * change fileType, currentPath, categoryMode, searchKeyword or searchAll and then call onResume
 * again. Long file work goes to AdIds.executor, with progress and list updates posted through
 * taskObserver.
 */
package com.smart.p2p.superfile.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.adlibrary.view.SmartBannerAdView;
import com.smart.p2p.superfile.AdIds;
import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.adapter.FileListAdapter2;
import com.smart.p2p.superfile.dialog.CheckFolderDialog;
import com.smart.p2p.superfile.dialog.DeleteDialog;
import com.smart.p2p.superfile.dialog.FileNameDialog;
import com.smart.p2p.superfile.dialog.SortDialog;
import com.smart.p2p.superfile.dialog.UnzipCompleteDialog;
import com.smart.p2p.superfile.db.FileExtensions;
import com.smart.p2p.superfile.service.P2pFileService;
import com.smart.p2p.superfile.util.AppUtils;
import com.smart.p2p.superfile.util.FileUtils;
import com.smart.p2p.superfile.util.PreferenceHelper;
import com.smart.p2p.superfile.view.AddressButton;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the listener interfaces of the dialogs it creates, so each dialog reports back into
 * overridden methods here: sortFiles, createFolder, deleteFiles, onPathSelected and showCategory.
 */
public class ViewFileActivity extends BaseActivity implements TextView.OnEditorActionListener, CheckFolderDialog.Listener, DeleteDialog.Listener, FileNameDialog.Listener, SortDialog.Listener, UnzipCompleteDialog.Listener {

    /**
     * Category code. showAddressBar turns it into a label (0 image through 8 recent), and it is
     * passed to FileUtils.searchFiles. Searches set it to 6, showCategory sets it to 5, and the
     * zip step tests for 5.
     */
    public int fileType;
    /**
     * Folder being listed. It is null in category mode, because showCategory clears it, and Back
     * then moves to the external storage root.
     */
    public String currentPath;
    /**
     * True when the list is a category rather than a folder. The address bar then shows a category
     * label, and the new-folder button is hidden, disabled and ignored.
     */
    public boolean categoryMode;
    public LinearLayoutManager linearLayoutManager;

    /**
     * A non-empty keyword makes onResume search instead of listing currentPath. The search box
     * sets it, and Back and showCategory clear it.
     */
    public String searchKeyword;
    /**
     * Passed to FileUtils.searchFiles. Every search started from this screen resets it to false.
     */
    public boolean searchAll;
    /**
     * Toggled by the multi-select button, its cancel button and Back. updateMultiSelectUi shows
     * the toolbar that matches.
     */
    public boolean multiSelectMode;
    /**
     * searchMenu holds the search box and is shown or hidden by the search button. Each reload
     * closes it.
     */
    View searchMenu;
    LinearLayout addressBar;
    EditText searchEdit;
    GridLayoutManager gridLayoutManager;

    /**
     * Each dialog calls back into this activity through its Listener. Several callbacks compare
     * the dialog argument with these fields to tell which one fired, for example moveDialog
     * against copyDialog.
     */
    DeleteDialog deleteDialog;
    SortDialog sortDialog;
    CheckFolderDialog moveDialog;
    CheckFolderDialog copyDialog;
    FileNameDialog newFolderDialog;
    /**
     * Shown after zipping, set to the folder that holds the new archive.
     */
    UnzipCompleteDialog folderChooserDialog;

    FileListAdapter2 fileAdapter;
    RecyclerView itemList;

    /**
     * Hides names that begin with a dot, so a folder listing leaves out hidden entries such as
     * .nomedia.
     */
    FilenameFilter visibleFilesFilter = new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String filename) {
            return !filename.startsWith(".");
        }
    };
    /**
     * The service may bind before or after onCreate builds the adapter. onCreate passes whatever
     * service is set at that point, and this method hands it over again once bound, skipping the
     * call if the adapter does not exist yet.
     */
    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        if (fileAdapter == null) return;
        fileAdapter.setService(service);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        setContentView(R.layout.activity_view_file);
        // Each launch extra is optional: bundle_params is fileType, 1 is categoryMode, 2 is
        // currentPath, 3 is searchKeyword and 4 is searchAll. A missing key leaves the field at
        // its default of 0, false or null.
        if (extras.containsKey("bundle_params")) {
            fileType = extras.getInt("bundle_params");
        }
        if (extras.containsKey("bundle_params1")) {
            categoryMode = extras.getBoolean("bundle_params1");
        }
        if (extras.containsKey("bundle_params2")) {
            currentPath = extras.getString("bundle_params2");
        }
        if (extras.containsKey("bundle_params3")) {
            searchKeyword = extras.getString("bundle_params3");
        }
        if (extras.containsKey("bundle_params4")) {
            searchAll = extras.getBoolean("bundle_params4");
        }

        // Every button here goes to onClick, which dispatches on the view id.
        findViewById(R.id.mulit_select).setOnClickListener(this);
        findViewById(R.id.explorer).setOnClickListener(this);
        findViewById(R.id.new_floder).setOnClickListener(this);
        findViewById(R.id.sort).setOnClickListener(this);
        findViewById(R.id.view).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.mulit_select).setOnClickListener(this);
        findViewById(R.id.mulit_select_cancle).setOnClickListener(this);
        findViewById(R.id.select_all).setOnClickListener(this);
        findViewById(R.id.select_none).setOnClickListener(this);
        findViewById(R.id.mulit_menu_move).setOnClickListener(this);
        findViewById(R.id.mulit_menu_copy).setOnClickListener(this);
        findViewById(R.id.mulit_menu_delete).setOnClickListener(this);
        findViewById(R.id.mulit_menu_share).setOnClickListener(this);
        findViewById(R.id.mulit_menu_zip).setOnClickListener(this);

        // The keyboard's search action in this box runs the same search as search_btn, through
        // onEditorAction.
        searchEdit = (EditText) findViewById(R.id.search_key);
        searchEdit.setOnEditorActionListener(this);

        addressBar = (LinearLayout) findViewById(R.id.addresses);
        searchMenu = findViewById(R.id.search_menu);

        // Both managers are kept so the view button can swap between a single column and a
        // three-column grid without building new ones.
        linearLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager = new GridLayoutManager(this, 3);

        itemList = (RecyclerView) findViewById(R.id.itemList);
        // The adapter starts empty and onResume fills its files list. Its selectedFiles list is
        // the multi-selection that every menu action reads.
        fileAdapter = new FileListAdapter2(this, new ArrayList<File>());
        fileAdapter.setService(service);
        itemList.setAdapter(fileAdapter);

        // 类型显示：0-列表显示  1-网格显示
        int viewShowType = PreferenceHelper.getInt(ViewFileActivity.this, "view_show_type");
        // A stored -1 is treated as the list view, and any value other than 0 selects the grid.
        if (viewShowType == -1) viewShowType = 0;

        if (viewShowType == 0) {
            itemList.setLayoutManager(linearLayoutManager);
        } else {
            itemList.setLayoutManager(gridLayoutManager);
        }

        sortDialog = new SortDialog(this, this);
        newFolderDialog = new FileNameDialog(this, this);
        deleteDialog = new DeleteDialog(this, this);
        // The move and copy dialogs receive currentPath as it stands after the extras are read.
        moveDialog = new CheckFolderDialog(this, currentPath, getString(R.string.move_file_to), this);
        copyDialog = new CheckFolderDialog(this, currentPath, getString(R.string.copy_file_to), this);
        folderChooserDialog = new UnzipCompleteDialog(this, this, true);
        // Each REFRESH_ACTION broadcast reloads the list. The receiver is unregistered in
        // onDestroy, so these two calls must stay paired.
        registerReceiver(refreshReceiver, new IntentFilter(P2pFileService.REFRESH_ACTION));

        SmartBannerAdView smartBannerAdView = (SmartBannerAdView) findViewById(R.id.smt_ad);
        smartBannerAdView.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Calls onResume directly to rerun the reload, which also resets the address bar and the
     * search box.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onResume();
        }
    };

    /**
     * Rebuilds the address bar from scratch on each call, always starting with a button for the
     * external storage root. Example: with the root /storage/emulated/0 and currentPath
     * /storage/emulated/0/DCIM/Camera, the loop walks up from Camera and adds each button at the
     * front, so the bar reads root, DCIM, Camera. The walk stops only when it reaches the root
     * path exactly, so folder mode expects currentPath at or under the root.
     */
    void showAddressBar() {
        addressBar.removeAllViews();
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        AddressButton addressButton = new AddressButton(ViewFileActivity.this, sdcard, getString(R.string.sd_card_storen), false);
        addressBar.addView(addressButton);

        if (categoryMode) {
            // A fileType outside 0 to 8 leaves the label null. Category buttons get a null path
            // and true as the last argument, while folder buttons get false.
            String categoryName = null;
            switch (fileType) {
                case 0:
                    categoryName = getString(R.string.image);
                    break;

                case 1:
                    categoryName = getString(R.string.audio);
                    break;

                case 2:
                    categoryName = getString(R.string.vedio);
                    break;

                case 3:
                    categoryName = getString(R.string.doc);
                    break;

                case 4:
                    categoryName = getString(R.string.apk);
                    break;

                case 5:
                    categoryName = getString(R.string.zip);
                    break;

                case 6:
                    categoryName = getString(R.string.search_type);
                    break;

                case 7:
                    categoryName = getString(R.string.private_type);
                    break;

                case 8:
                    categoryName = getString(R.string.recent);
                    break;
            }
            AddressButton categoryButton = new AddressButton(this, null, categoryName, true);
            addressBar.addView(categoryButton);
            findViewById(R.id.new_floder).setVisibility(View.GONE);
        } else {
            findViewById(R.id.new_floder).setVisibility(View.VISIBLE);

            LinkedList<AddressButton> buttons = new LinkedList<AddressButton>();
            File pathFile = new File(currentPath);
            while (!pathFile.getAbsolutePath().equals(sdcard)) {
                AddressButton button = new AddressButton(ViewFileActivity.this, pathFile.getAbsolutePath(), pathFile.getName(), false);
                buttons.addFirst(button);
                pathFile = pathFile.getParentFile();
            }
            for (AddressButton button : buttons) {
                addressBar.addView(button);
            }
        }
    }

    /**
     * Entering multi-select shows Select all and hides Select none, and onClick then swaps the two
     * as the user picks. Leaving hides both and brings back the single-item menu.
     */
    void updateMultiSelectUi() {
        if (multiSelectMode) {
            findViewById(R.id.mulit_select_cancle).setVisibility(View.VISIBLE);
            findViewById(R.id.mulit_select).setVisibility(View.GONE);
            findViewById(R.id.select_all).setVisibility(View.VISIBLE);
            findViewById(R.id.select_none).setVisibility(View.GONE);
            findViewById(R.id.single_menu).setVisibility(View.GONE);
            findViewById(R.id.mulit_menu).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mulit_select_cancle).setVisibility(View.GONE);
            findViewById(R.id.mulit_select).setVisibility(View.VISIBLE);
            findViewById(R.id.select_all).setVisibility(View.GONE);
            findViewById(R.id.select_none).setVisibility(View.GONE);
            findViewById(R.id.single_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.mulit_menu).setVisibility(View.GONE);
        }
    }

    /**
     * Also called directly after every state change, not only by the system. The address bar and
     * search box are updated on the calling thread. The listing is handed to AdIds.executor, and
     * its result comes back through taskObserver.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.hideKeyboard(this);
        showAddressBar();

        // Keeps the search box in step with searchKeyword, so a cleared keyword also empties the
        // box.
        if (searchKeyword != null && searchKeyword.length() > 0) {
            searchEdit.setText(searchKeyword);
        } else {
            searchEdit.getText().clear();
        }

        if (searchMenu.getVisibility() == View.VISIBLE) {
            searchMenu.setVisibility(View.GONE);
        }

        if (categoryMode) {
            findViewById(R.id.new_floder).setEnabled(false);
        } else {
            findViewById(R.id.new_floder).setEnabled(true);
        }

        AdIds.executor.execute(new Runnable() {
            @Override
            public void run() {
                taskObserver.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
                List<File> files = null;
                File path = null;
                // An empty currentPath counts as none, so searchFiles receives a null path.
                if (currentPath != null && currentPath.length() > 0) {
                    path = new File(currentPath);
                }

                // Choosing the source: a keyword searches with FileUtils.searchFiles. Otherwise a
                // set folder is listed without dot files. With neither, searchFiles is called
                // without a keyword, which is the branch category mode reaches, since showCategory
                // leaves currentPath null.
                if (searchKeyword != null && searchKeyword.length() > 0) {
                    files = FileUtils.searchFiles(context, fileType, searchKeyword, path, searchAll);
                } else {
                    if (currentPath != null && currentPath.length() > 0) {
                        File target = new File(currentPath);
                        File[] list = target.listFiles(visibleFilesFilter);
                        // File.listFiles returns null when the folder cannot be read, and that
                        // falls through to the null check below.
                        if (list != null)
                            files = Arrays.asList(list);
                    } else {
                        files = FileUtils.searchFiles(context, fileType, searchKeyword, path, searchAll);
                    }
                }
                if (files == null) {
                    // The wait dialog posted above is closed; the list stays as it was.
                    taskObserver.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                    return;
                }
                final List<File> found = files;
                // The list is replaced on the main thread, where the RecyclerView reads it.
                taskObserver.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing selectedFiles means that every selected file is always one of
                        // the listed files.
                        fileAdapter.selectedFiles.clear();
                        fileAdapter.files.clear();
                        fileAdapter.files.addAll(found);
                        fileAdapter.notifyDataSetChanged();
                        // Each reload ends sorted by last modified time, newest first (sortType 2,
                        // not ascending), whatever was chosen earlier in the sort dialog.
                        sortFiles(sortDialog, 2, false);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.explorer:
                finish();
                break;

            // The categoryMode check repeats the disabled state set in onResume, since a category
            // has no folder to create in.
            case R.id.new_floder:
                if (!categoryMode) {
                    if (newFolderDialog != null && !newFolderDialog.isShowing()) {
                        newFolderDialog.show();
                    }
                }
                break;

            case R.id.sort:
                if (sortDialog != null && !sortDialog.isShowing()) {
                    sortDialog.show();
                }
                break;

            // Flips between list (0) and grid (1), stores the choice under view_show_type so that
            // onCreate restores it, and swaps the layout manager to match.
            case R.id.view:
                if (fileAdapter.viewType == 0) {
                    fileAdapter.viewType = 1;
                    PreferenceHelper.putInt(ViewFileActivity.this, "view_show_type", 1);
                    itemList.setLayoutManager(gridLayoutManager);
                } else {
                    fileAdapter.viewType = 0;
                    PreferenceHelper.putInt(ViewFileActivity.this, "view_show_type", 0);
                    itemList.setLayoutManager(linearLayoutManager);
                }
                break;

            case R.id.search:
                if (searchMenu.getVisibility() == View.GONE) {
                    searchMenu.setVisibility(View.VISIBLE);
                    AppUtils.showKeyboard(this, searchEdit);
                } else {
                    searchMenu.setVisibility(View.GONE);
                }
                break;

            // A search always uses fileType 6, which is the search label in showAddressBar, and
            // searchAll false, with currentPath as the path if one is set.
            case R.id.search_btn:
                searchAll = false;
                fileType = 6;
                searchKeyword = searchEdit.getText().toString();
                onResume();
                break;

            case R.id.refresh:
                onResume();
                break;

            case R.id.mulit_select:
                multiSelectMode = true;
                fileAdapter.notifyDataSetChanged();
                updateMultiSelectUi();
                break;

            // Cancel empties the selection before leaving the mode, so no hidden selection reaches
            // a later action.
            case R.id.mulit_select_cancle:
                fileAdapter.selectedFiles.clear();
                multiSelectMode = false;
                fileAdapter.notifyDataSetChanged();
                updateMultiSelectUi();
                break;

            // Select all copies every listed file into selectedFiles, then hides itself and shows
            // Select none. Select none reverses both steps.
            case R.id.select_all:
                fileAdapter.selectedFiles.clear();
                fileAdapter.selectedFiles.addAll(fileAdapter.files);
                fileAdapter.notifyDataSetChanged();
                v.setVisibility(View.GONE);
                findViewById(R.id.select_none).setVisibility(View.VISIBLE);
                break;

            case R.id.select_none:
                fileAdapter.selectedFiles.clear();
                fileAdapter.notifyDataSetChanged();
                v.setVisibility(View.GONE);
                findViewById(R.id.select_all).setVisibility(View.VISIBLE);
                break;

            // Move and copy need at least one selected item and no folders among them. The
            // dialog's callback, onPathSelected, does the work.
            case R.id.mulit_menu_move:
                if (fileAdapter.selectedFiles.isEmpty()) {
                    AppUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }
                if (AppUtils.containsDirectory(fileAdapter.selectedFiles)) {
                    AppUtils.showToast(this, R.string.floder_not_support);
                    break;
                }
                if (moveDialog != null && !moveDialog.isShowing()) {
                    moveDialog.show();
                }
                break;
            case R.id.mulit_menu_copy:
                if (fileAdapter.selectedFiles.isEmpty()) {
                    AppUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }
                if (AppUtils.containsDirectory(fileAdapter.selectedFiles)) {
                    AppUtils.showToast(this, R.string.floder_not_support);
                    break;
                }
                if (copyDialog != null && !copyDialog.isShowing()) {
                    copyDialog.show();
                }
                break;
            // Sharing needs exactly one selected item, and that item must be a file.
            case R.id.mulit_menu_share:
                if (fileAdapter.selectedFiles.isEmpty()) {
                    AppUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }
                if (fileAdapter.selectedFiles.size() > 1) {
                    AppUtils.showToast(this, R.string.mulit_file_floders_not_support_share);
                    break;
                }
                if (fileAdapter.selectedFiles.get(0).isDirectory()) {
                    AppUtils.showToast(this, R.string.file_floder_not_support_share);
                    break;
                }
                AppUtils.shareFile(this, fileAdapter.selectedFiles.get(0));
                break;


            // The dialog receives the selection list. The files are deleted in deleteFiles once
            // the dialog calls back.
            case R.id.mulit_menu_delete:
                if (fileAdapter.selectedFiles.isEmpty()) {
                    AppUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }
                if (deleteDialog != null && !deleteDialog.isShowing()) {
                    deleteDialog.setFileList(fileAdapter.selectedFiles);
                    deleteDialog.show();
                }
                break;

            // Zipping accepts files only. The archive is built through AdIds.executor, and its
            // path is then recorded in FileExtensions.docUri with _type 5.
            case R.id.mulit_menu_zip:
                if (fileAdapter.selectedFiles.isEmpty()) {
                    AppUtils.showToast(this, R.string.deal_file_before_select);
                    break;
                }

                if (AppUtils.containsDirectory(fileAdapter.selectedFiles)) {
                    AppUtils.showToast(this, R.string.file_floder_not_support);
                    break;
                }

                AdIds.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        taskObserver.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress();
                            }
                        });
                        // The selection is read here, in the task handed to AdIds.executor. The
                        // returned path names the new archive.
                        final String zipPath = FileUtils.zip(fileAdapter.selectedFiles.toArray(new File[0]));

                        taskObserver.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put("_data", zipPath);
                                    values.put("_type", 5);
                                    context.getContentResolver().insert(FileExtensions.docUri, values);
                                    // The chooser dialog appears only when the archive's folder
                                    // differs from the folder in view and the zip category
                                    // (fileType 5) is not the current view. Example: zipping while
                                    // viewing /sdcard/A with the archive written to /sdcard/Zip
                                    // offers /sdcard/Zip. An archive written into /sdcard/A offers
                                    // nothing.
                                    if (folderChooserDialog != null && !folderChooserDialog.isShowing()) {
                                        File zipFolder = new File(zipPath).getParentFile();
                                        if (!zipFolder.getAbsolutePath().equals(currentPath) && fileType != 5) {
                                            folderChooserDialog.setFile(zipFolder);
                                            folderChooserDialog.show();
                                        }
                                    }

                                    AppUtils.showToast(context, context.getString(R.string.finish));
                                    hideProgress();
                                    updateMultiSelectUi();
                                    // onResume reloads the list, and in doing so it also clears
                                    // the selection.
                                    onResume();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Sorts fileAdapter.files in place by name (0), by size from AppUtils.computeFileSize (1) or
     * by last modified time (2), reversed when ascending is false, then redraws. Only calls made
     * with sortDialog as the dialog sort anything, and any other sortType leaves the order
     * unchanged.
     */
    @Override
    public void sortFiles(final Dialog dialog, final int sortType, final boolean ascending) {
        AdIds.executor.execute(new Runnable() {
            @Override
            public void run() {
                taskObserver.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
                if (dialog == sortDialog) {
                    try {
                        switch (sortType) {
                            case 0:
                                Collections.sort(fileAdapter.files, new Comparator<File>() {
                                    @Override
                                    public int compare(File o1, File o2) {
                                        return compareFiles(o1, o2);
                                    }

                                    public int compareFiles(File f1, File f2) {
                                        if (ascending) {
                                            // Names are compared with String.compareTo, which is
                                            // case-sensitive, so ascending order puts "B.txt"
                                            // before "a.txt".
                                            return f1.getName().compareTo(f2.getName());
                                        } else {
                                            return f2.getName().compareTo(f1.getName());
                                        }
                                    }
                                });
                                break;

                            case 1:
                                Collections.sort(fileAdapter.files, new Comparator<File>() {
                                    @Override
                                    public int compare(File o1, File o2) {
                                        return compareFiles(o1, o2);
                                    }

                                    public int compareFiles(File f1, File f2) {
                                        if (ascending) {
                                            // Long.valueOf boxes the first size so that compareTo
                                            // can take the second. Sizes of 10 and 2000 bytes give
                                            // a negative result, so ascending order puts the
                                            // 10-byte file first.
                                            return Long.valueOf(AppUtils.computeFileSize(f1)).compareTo(AppUtils.computeFileSize(f2));
                                        } else {
                                            return Long.valueOf(AppUtils.computeFileSize(f2)).compareTo(AppUtils.computeFileSize(f1));
                                        }
                                    }
                                });
                                break;

                            case 2:
                                Collections.sort(fileAdapter.files, new Comparator<File>() {
                                    @Override
                                    public int compare(File o1, File o2) {
                                        return compareFiles(o1, o2);
                                    }

                                    public int compareFiles(File f1, File f2) {
                                        if (ascending) {
                                            return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                                        } else {
                                            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                                        }
                                    }
                                });
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    taskObserver.post(new Runnable() {
                        @Override
                        public void run() {
                            fileAdapter.notifyDataSetChanged();
                            hideProgress();
                        }
                    });
                }
            }
        });
    }

    /**
     * Never reuses an existing name. If "Photos" exists it tries "Photos(1)", then "Photos(2)",
     * and takes the first free name, then reloads. The call is ignored in category mode, where
     * currentPath is null.
     */
    @Override
    public void createFolder(Dialog dialog, String fileName) {
        if (categoryMode) return;
        File createFolder = new File(currentPath, fileName);
        int i = 0;
        while (createFolder.exists()) {
            i++;
            createFolder = new File(currentPath, fileName + "(" + i + ")");
        }
        createFolder.mkdirs();
        onResume();
    }

    /**
     * Only the keyboard's search action is handled, with the same state change as search_btn.
     * Returning true consumes the action, and false leaves other actions to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchAll = false;
            fileType = 6;
            searchKeyword = searchEdit.getText().toString();
            onResume();
            return true;
        }
        return false;
    }

    /**
     * Acts only for deleteDialog. Each file is deleted and its record removed through AppUtils.
     * The same files are then taken out of the list and the selection is emptied, without a full
     * reload.
     */
    @Override
    public void deleteFiles(Dialog dialog, final File... files) {
        if (dialog == deleteDialog) {
            AdIds.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A null array ends the task before any progress is shown.
                    if (files == null) return;
                    taskObserver.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress();
                        }
                    });
                    for (File dest : files) {
                        AppUtils.deleteFile(dest);
                        AppUtils.removeFileRecord(context, dest);
                    }
                    taskObserver.post(new Runnable() {
                        @Override
                        public void run() {
                            // The lists change on the main thread, where the RecyclerView reads them.
                            fileAdapter.files.removeAll(Arrays.asList(files));
                            fileAdapter.selectedFiles.clear();
                            AppUtils.showToast(context, context.getString(R.string.finish));
                            hideProgress();
                            fileAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Copies each selected file into destFolder under its own name. For moveDialog, the source's
     * record is removed and the source is deleted, but only after its copy succeeded, so a failed
     * copy leaves the source in place.
     */
    @Override
    public void onPathSelected(final Dialog dialog, final String destFolder, File srcFile) {
        if (fileAdapter.selectedFiles.isEmpty()) return;
        AdIds.executor.execute(new Runnable() {
            @Override
            public void run() {
                taskObserver.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
                // The list changes are collected here and made on the main thread, where the
                // RecyclerView reads the list. A copy is listed only where it belongs to the view:
                // the folder being viewed, or a category, which has no folder.
                final List<File> added = new ArrayList<File>();
                final List<File> removed = new ArrayList<File>();
                // The loop reads the selection inside the task handed to AdIds.executor. The
                // selection is cleared only afterwards, in the posted step.
                for (File srcFile : fileAdapter.selectedFiles) {
                    File destFile = new File(destFolder, srcFile.getName());
                    boolean success = FileUtils.copy(srcFile, destFile);
                    if (success) {
                        AppUtils.addFileRecord(context, destFile);
                        // Example: while viewing /sdcard/A, copying into /sdcard/B adds nothing to
                        // the list, and moving into /sdcard/B removes the sources from it.
                        if (currentPath == null || destFolder.equals(currentPath)) added.add(destFile);
                    }
                    if (success && dialog == moveDialog) {
                        AppUtils.removeFileRecord(context, srcFile);
                        AppUtils.deleteFile(srcFile);
                        removed.add(srcFile);
                    }
                }

                taskObserver.post(new Runnable() {
                    @Override
                    public void run() {
                        fileAdapter.files.addAll(added);
                        fileAdapter.files.removeAll(removed);
                        fileAdapter.selectedFiles.clear();
                        AppUtils.showToast(context, context.getString(R.string.finish));
                        fileAdapter.notifyDataSetChanged();
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Back first leaves multi-select. Otherwise, category mode closes the activity, a null
     * currentPath switches to the storage root, and a path ending with the root path closes the
     * activity. Any other folder steps to its parent and reloads. Example: from /sdcard/DCIM, Back
     * shows /sdcard, and Back again finishes. Repeated presses and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (multiSelectMode) {
                multiSelectMode = false;
                updateMultiSelectUi();
                fileAdapter.notifyDataSetChanged();
                return true;
            }
            if (categoryMode) {
                finish();
            } else {
                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (currentPath == null) {
                    currentPath = sdcardPath;
                    categoryMode = false;
                    searchKeyword = null;
                    searchAll = false;
                    onResume();
                } else if (currentPath.endsWith(sdcardPath)) {
                    finish();
                } else {
                    currentPath = new File(currentPath).getParentFile().getAbsolutePath();
                    categoryMode = false;
                    searchKeyword = null;
                    searchAll = false;
                    onResume();
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switches to the zip category (fileType 5), clearing the folder and the search state, and
     * reloads. A null file leaves everything as it is.
     */
    @Override
    public void showCategory(Dialog dialog, File file) {
        if (file == null) return;
        searchKeyword = null;
        searchAll = false;
        categoryMode = true;
        currentPath = null;
        fileType = 5;
        onResume();
    }
}
