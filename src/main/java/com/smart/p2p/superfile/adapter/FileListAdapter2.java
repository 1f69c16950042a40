/*
 * Displays a list of files in a RecyclerView as list or grid rows, each with a plain and a
 * multi-select form, and carries out the actions offered on those rows: open, copy, move, delete,
 * rename, zip, unzip, show details, share, send, and hide behind a password. onBindViewHolder tags
 * each clickable view with its File or a helper view and registers the adapter as click and touch
 * listener, so onClick picks the action by view id and reads the tag back. Slow work runs on
 * AdIds.executor and posts progress, list changes and the closing toast through one shared
 * Handler. The adapter is also the listener for every dialog it creates and tells them apart by
 * reference. After most actions it sets the activity's public fields (fileType, currentPath,
 * categoryMode, search) and calls onResume so the activity reloads.
 */
package com.smart.p2p.superfile.adapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.p2p.superfile.AdIds;
import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.activity.P2pFileManagerActivity;
import com.smart.p2p.superfile.activity.ViewFileActivity;
import com.smart.p2p.superfile.dialog.CheckFolderDialog;
import com.smart.p2p.superfile.dialog.DeleteDialog;
import com.smart.p2p.superfile.dialog.FileDetailDialog;
import com.smart.p2p.superfile.dialog.LoginRegisterDialog;
import com.smart.p2p.superfile.dialog.PassValidateDialog;
import com.smart.p2p.superfile.dialog.RenameDialog;
import com.smart.p2p.superfile.dialog.UnzipCompleteDialog;
import com.smart.p2p.superfile.dialog.WaitDialog;
import com.smart.p2p.superfile.db.DocFileContentProvider;
import com.smart.p2p.superfile.db.FileExtensions;
import com.smart.p2p.superfile.db.RecentFileUris;
import com.smart.p2p.superfile.model.PasswordStore;
import com.smart.p2p.superfile.model.UserInfo;
import com.smart.p2p.superfile.service.P2pFileService;
import com.smart.p2p.superfile.util.AppUtils;
import com.smart.p2p.superfile.util.FileUtils;
import com.smart.p2p.superfile.util.PreferenceHelper;
import com.smart.p2p.superfile.util.SystemConfigDao;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance serves as adapter, click and touch listener, and result listener for all its
 * dialogs, so every callback below shares the same dialog fields, the files list and openMoreView.
 */
public class FileListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,View.OnTouchListener ,CheckFolderDialog.Listener,DeleteDialog.Listener,RenameDialog.Listener,UnzipCompleteDialog.Listener,PassValidateDialog.OnPassEnteredListener {
    /**
     * Layout choice, 0 for list and 1 for grid, read from the "view_show_type" preference;
     * onCreateViewHolder switches on this field rather than on its parameter.
     */
    public int viewType;

    /**
     * Backing list shown by the RecyclerView; the delete, copy and move callbacks change it only
     * inside runnables posted to the handler, followed by notifyDataSetChanged.
     */
    public List<File> files;

    ViewFileActivity activity;

    /**
     * Every dialog is built once here and reused for each file, so a dialog must be handed its
     * file (setFile, setSelectedFile, setFiles) before show.
     */
    public FileListAdapter2(ViewFileActivity activity, List<File> files) {
        this.activity = activity;
        this.files = files;
        // A stored value of -1 is replaced with 0 and written back, so later reads find the list
        // layout.
        viewType = PreferenceHelper.getInt(activity,"view_show_type");
        if(viewType==-1){
            viewType = 0;
            PreferenceHelper.putInt(activity,"view_show_type",viewType);
        }

        deleteDialog = new DeleteDialog(activity,this);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Move and copy use separate CheckFolderDialog instances, both starting at the external
        // storage root, because onPathSelected compares the answering dialog against moveDialog to
        // decide whether the source is deleted afterwards.
        moveDialog = new CheckFolderDialog(activity,root,activity.getString(R.string.move_file_to),this);
        copyDialog = new CheckFolderDialog(activity,root,activity.getString(R.string.copy_file_to),this);
        progressDialog = new WaitDialog(activity);


        renameDialog = new RenameDialog(activity,this);
        detailDialog = new FileDetailDialog(activity);

        // The same dialog class serves both cases. The boolean marks the post-zip variant that
        // showCategory handles differently.
        openDirDialog = new UnzipCompleteDialog(activity,this,false);
        zipDirDialog = new UnzipCompleteDialog(activity,this,true);

        // Two PassValidateDialog instances share one listener; onPassEntered tells hiding from
        // restoring only by which instance answered.
        addPrivateDialog = new PassValidateDialog(activity,this);
        removePrivateDialog = new PassValidateDialog(activity,this);

    }
    /**
     * The service may stay null; the login callback in onClick checks for that before using it.
     */
    public void setService(P2pFileService service){
        this.service = service;
    }
    /**
     * Files picked in multi-select mode, matched by File.equals; onBindViewHolder reads it to mark
     * rows, and the file click toggles entries.
     */
    public List<File> selectedFiles = new ArrayList<File>();

    /**
     * In multi-select mode the type is shifted by 5 (0 becomes -5, 1 becomes -4), so the four
     * layouts get four distinct types and RecyclerView does not hand a holder built for one mode
     * to the other.
     */
    @Override
    public int getItemViewType(int position) {
        if(activity.multiSelectMode){
            return viewType -5;
        }else{
            return viewType;
        }
    }

    /**
     * The holder class follows this.viewType and activity.multiSelectMode directly; for a viewType
     * other than 0 or 1 no case matches and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: list, 1: grid
        switch (this.viewType) {
            case 1:
                if(activity.multiSelectMode){
                    return new GridMultiViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_file_item_grid_mulit, parent, false));
                }else{
                    return new GridViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_file_item_grid, parent, false));

                }
            case 0:
                if(activity.multiSelectMode){
                    return new ListMultiViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_file_item_mulit, parent, false));
                }else{
                    return new ListViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_file_item, parent, false));
                }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the holder showing whatever it was last bound to.
        File f = files.get(position);
        if(f==null){
            return;
        }
        // The icon is picked by the first matching test: directory, then audio, video, image,
        // text, ".apk", archive, else unknown. List-style holders get the small icon and grid
        // holders the "view" icon, so a name matching two extension lists takes the earlier one.
        int imgRes = 0;
        if(f.isDirectory()){
            if(holder instanceof ListViewHolder || holder instanceof ListMultiViewHolder){
                imgRes = R.drawable.floder_file_icon;
            }else{
                imgRes = R.drawable.floder_file_view_icon;
            }

        }else{
            if(AppUtils.endsWithAny(f.getName(),FileExtensions.audioExtensions)){
                if(holder instanceof ListViewHolder || holder instanceof ListMultiViewHolder){
                    imgRes = R.drawable.audio_file_icon;
                }else{
                    imgRes = R.drawable.audio_file_view_icon;
                }
            }else if(AppUtils.endsWithAny(f.getName(),FileExtensions.videoExtensions)){
                if(holder instanceof ListViewHolder || holder instanceof ListMultiViewHolder){
                    imgRes = R.drawable.vedio_file_icon;
                }else{
                    imgRes = R.drawable.vedio_file_view_icon;
                }
            }else if(AppUtils.endsWithAny(f.getName(),FileExtensions.imageExtensions)){
                if(holder instanceof ListViewHolder || holder instanceof ListMultiViewHolder){
                    imgRes = R.drawable.image_file_icon;
                }else{
                    imgRes = R.drawable.image_file_view_icon;
                }
            }else if(AppUtils.endsWithAny(f.getName(),FileExtensions.textExtensions)){
                if(holder instanceof ListViewHolder || holder instanceof ListMultiViewHolder){
                    imgRes = R.drawable.doc_file_icon;
                }else{
                    imgRes = R.drawable.doc_file_view_icon;
                }
            }else if(AppUtils.endsWithAny(f.getName(),".apk")){
                if(holder instanceof ListViewHolder || holder instanceof ListMultiViewHolder){
                    imgRes = R.drawable.apk_file_icon;
                }else{
                    imgRes = R.drawable.apk_file_view_icon;
                }
            }else if(AppUtils.endsWithAny(f.getName(),FileExtensions.archiveExtensions)){
                if(holder instanceof ListViewHolder || holder instanceof ListMultiViewHolder){
                    imgRes = R.drawable.zip_file_icon;
                }else{
                    imgRes = R.drawable.zip_file_view_icon;
                }
            }else{
                if(holder instanceof ListViewHolder || holder instanceof ListMultiViewHolder){
                    imgRes = R.drawable.unknow_file_icon;
                }else{
                    imgRes = R.drawable.unknow_file_view_icon;
                }
            }
        }

        // Full list row, the only holder with per-file action buttons.
        if(holder instanceof ListViewHolder){
            ListViewHolder vh = (ListViewHolder)holder;
            // Holders are recycled, so both expandable panels are collapsed on each bind;
            // otherwise a row could open already expanded from a previous file.
            vh.moreDeal.setVisibility(View.GONE);
            vh.space.setVisibility(View.GONE);
            // Unzip is offered only for names ending exactly in ".zip" (case-sensitive), and zip
            // for everything else, although the icon test above uses the wider archive extension
            // list.
            if(f.getName().endsWith(".zip")){
                vh.unzipButton.setVisibility(View.VISIBLE);
                vh.zipButton.setVisibility(View.GONE);
            }else{
                vh.unzipButton.setVisibility(View.GONE);
                vh.zipButton.setVisibility(View.VISIBLE);
            }
            // fileType 7 shows the restore button instead of the hide button; onPassEntered does
            // the matching rename.
            if(activity.fileType == 7){
                vh.removePrivateButton.setVisibility(View.VISIBLE);
                vh.addPrivateButton.setVisibility(View.GONE);
            }else{
                vh.removePrivateButton.setVisibility(View.GONE);
                vh.addPrivateButton.setVisibility(View.VISIBLE);
            }
            vh.transferButton.setVisibility(View.VISIBLE);
            // Directories lose both privacy buttons and send, leaving only actions that accept a
            // folder; zip stays visible but onClick rejects folders with a toast.
            if(f.isDirectory()){
                vh.removePrivateButton.setVisibility(View.GONE);
                vh.addPrivateButton.setVisibility(View.GONE);
                vh.transferButton.setVisibility(View.GONE);
            }
            vh.fileName.setText(f.getName());
            vh.fileModifySize.setText(AppUtils.getModifySizeText(f));
            // The more button holds two tags, the position under R.id.params and the moreDeal
            // panel as default tag, and the file_more case in onClick reads both back.
            vh.fileMoreButton.setTag(R.id.params,position);
            vh.fileMoreButton.setTag(vh.moreDeal);
            vh.fileMoreButton.setActivated(false);
            vh.fileMoreButton.setOnClickListener(this);
            vh.fileView.setTag(f);
            vh.fileView.setOnClickListener(this);
            vh.moveButton.setTag(f);
            vh.moveButton.setOnClickListener(this);
            vh.copyButton.setTag(f);
            vh.copyButton.setOnClickListener(this);
            vh.deleteButton.setTag(f);
            vh.deleteButton.setOnClickListener(this);
            vh.transferButton.setTag(f);
            vh.transferButton.setOnClickListener(this);
            vh.shareButton.setTag(f);
            vh.shareButton.setOnClickListener(this);
            // The more button carries its row's space panel instead of a File, since the more case
            // only toggles that panel.
            vh.moreButton.setTag(vh.space);
            vh.moreButton.setOnClickListener(this);
            vh.renameButton.setTag(f);
            vh.renameButton.setOnClickListener(this);
            vh.zipButton.setTag(f);
            vh.zipButton.setOnClickListener(this);
            vh.detailButton.setTag(f);
            vh.detailButton.setOnClickListener(this);
            vh.unzipButton.setTag(f);
            vh.unzipButton.setOnClickListener(this);
            vh.addPrivateButton.setTag(f);
            vh.addPrivateButton.setOnClickListener(this);
            vh.removePrivateButton.setTag(f);
            vh.removePrivateButton.setOnClickListener(this);
            // Touches on the row and most buttons reach onTouch, which collapses any open space
            // panel before the click is handled; rename, detail, zip and unzip do the same by
            // calling onTouch(null,null) in onClick.
            vh.itemView.setOnTouchListener(this);
            vh.fileView.setOnTouchListener(this);
            vh.moveButton.setOnTouchListener(this);
            vh.copyButton.setOnTouchListener(this);
            vh.deleteButton.setOnTouchListener(this);
            vh.shareButton.setOnTouchListener(this);
            vh.moreButton.setOnTouchListener(this);
            vh.addPrivateButton.setOnTouchListener(this);
            vh.removePrivateButton.setOnTouchListener(this);
            // Image files show a thumbnail of the file itself, which is recognised by comparing
            // imgRes with the image icon picked above; other list rows set the drawable directly.
            if(imgRes == R.drawable.image_file_icon){
                ImageLoader.getInstance().displayImage("file://"+f.getAbsolutePath(),vh.fileImage);
            }else{
                vh.fileImage.setImageResource(imgRes);
            }
        }else if(holder instanceof GridViewHolder){
            GridViewHolder vh = (GridViewHolder)holder;
            vh.fileName.setText(f.getName());
            vh.fileView.setTag(f);
            vh.fileView.setOnClickListener(this);
            if(imgRes == R.drawable.image_file_view_icon){
                ImageLoader.getInstance().displayImage("file://"+f.getAbsolutePath(),vh.fileImage);
            }else{
                ImageLoader.getInstance().displayImage("drawable://"+imgRes,vh.fileImage);
            }
        }else if(holder instanceof ListMultiViewHolder){
            ListMultiViewHolder vh = (ListMultiViewHolder)holder;
            vh.fileName.setText(f.getName());
            vh.fileModifySize.setText(AppUtils.getModifySizeText(f));
            // The file view holds two tags here too, the activeView marker under R.id.params and
            // the File as default tag, so a click can update the marker without a rebind.
            vh.fileView.setTag(R.id.params,vh.activeView);
            vh.fileView.setTag(f);
            vh.fileView.setOnClickListener(this);
            if(imgRes == R.drawable.image_file_icon){
                ImageLoader.getInstance().displayImage("file://"+f.getAbsolutePath(),vh.fileImage);
            }else{
                ImageLoader.getInstance().displayImage("drawable://"+imgRes,vh.fileImage);
            }
            // The marker is recomputed from selectedFiles on every bind, so recycled holders show
            // the right state.
            vh.activeView.setActivated(selectedFiles.contains(f));
        }else if(holder instanceof GridMultiViewHolder){
            GridMultiViewHolder vh = (GridMultiViewHolder)holder;
            vh.fileName.setText(f.getName());
            vh.fileView.setTag(R.id.params,vh.activeView);
            vh.fileView.setTag(f);
            vh.fileView.setOnClickListener(this);
            if(imgRes == R.drawable.image_file_view_icon){
                ImageLoader.getInstance().displayImage("file://"+f.getAbsolutePath(),vh.fileImage);
            }else{
                ImageLoader.getInstance().displayImage("drawable://"+imgRes,vh.fileImage);
            }
            vh.activeView.setActivated(selectedFiles.contains(f));
        }

    }



    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return files == null?0:files.size();
    }

    @Override
    public void onClick(View v) {
        // Every case reads what onBindViewHolder stored in the view's tags, so a tag change there
        // has to be matched here.
        switch (v.getId()){
            // A user without an account is sent to log in or register first; only a logged-in user
            // with some quota gets the password dialog for the file.
            case R.id.add_private:
                MobclickAgent.onEvent(activity,"clk_add_private");
                UserInfo userInfo = SystemConfigDao.loadSystemConfig();
                if(TextUtils.isEmpty(userInfo.account)){
                    // The login dialog is created on first need and kept, so later taps reuse the
                    // same listener.
                    if(privateDialog==null){
                        privateDialog = new LoginRegisterDialog(activity,new LoginRegisterDialog.Listener(){
                            @Override
                            public void onResult(boolean rs) {
                                try{
                                    if(null == service){
                                        return;
                                    }
                                    if(!rs){
                                        return;
                                    }
                                    // After a successful login the device name is reloaded from
                                    // the stored config and pushed to the service; exceptions are
                                    // printed and dropped.
                                    UserInfo userInfo = SystemConfigDao.loadSystemConfig();
                                    service.setDeviceName(userInfo.deviceName);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    privateDialog.show();
                }else{
                    // Both the paid and the trial quota must be zero or less to block; either one
                    // above zero is enough, e.g. privacyQuota 0 and privacyTrialQuota 2 passes.
                    if(userInfo.privacyQuota <=0 && userInfo.privacyTrialQuota <=0){
                        AppUtils.showToast(activity,R.string.open_privacy_func_tip);
                        return;
                    }
                    File file = (File)v.getTag();
                    // The isShowing check keeps a second tap from reassigning the file under a
                    // dialog that is already open.
                    if(addPrivateDialog!=null && !addPrivateDialog.isShowing()){
                        addPrivateDialog.setFile(file);
                        addPrivateDialog.show();
                    }
                }
                break;
            case R.id.copy:
                File fileToCopy = (File)v.getTag();
                if(copyDialog!=null && !copyDialog.isShowing()){
                    copyDialog.setSelectedFile(fileToCopy);
                    copyDialog.show();
                }
                break;
            case R.id.delete:
                File fileToDelete = (File)v.getTag();
                if(deleteDialog!=null && !deleteDialog.isShowing()){
                    deleteDialog.setFiles(fileToDelete);
                    deleteDialog.show();
                }
                break;
            case R.id.detail:
                // Called with nulls only to collapse an open space panel; onTouch does not look at
                // its arguments.
                onTouch(null,null);
                File detailFile = (File)v.getTag();
                if(detailDialog!=null && !detailDialog.isShowing()){
                    detailDialog.showFileDetail(detailFile);
                    detailDialog.show();
                }
                break;
            case R.id.file:
                File clickedFile = (File)v.getTag();
                // In multi-select the click toggles membership and updates the marker directly,
                // without notifying the adapter.
                if(activity.multiSelectMode){
                    View activeView = (View)v.getTag(R.id.params);
                    if(selectedFiles.contains(clickedFile)){
                        selectedFiles.remove(clickedFile);
                    }else{
                        selectedFiles.add(clickedFile);
                    }
                    if(clickedFile!=null && selectedFiles!=null){
                        activeView.setActivated(selectedFiles.contains(clickedFile));
                    }
                }else{
                    // Opening errors are printed and swallowed, and the recent-files update below
                    // still runs.
                    if(clickedFile.isFile()){
                        try{
                            FileUtils.openFile(activity,clickedFile);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // Names starting with "." are the hidden files the add_private path
                        // produces, so they are kept out of the recent list. Others get their old
                        // row deleted by path and a fresh one inserted with the current time and
                        // _type 8, so each path appears once with its latest open time.
                        if(!clickedFile.getName().startsWith(".")){
                            //更新最近菜单.
                            activity.getContentResolver().delete(RecentFileUris.recentUri,"_data=?",new String[]{clickedFile.getAbsolutePath()});
                            ContentValues cv = new ContentValues();
                            cv.put("_data",clickedFile.getAbsolutePath());
                            cv.put("_modifydate",System.currentTimeMillis());
                            cv.put("_type",8);
                            activity.getContentResolver().insert(RecentFileUris.recentUri,cv);
                        }

                    }else if(clickedFile.isDirectory()){
                        // Opening a folder switches the activity to folder browsing with fileType
                        // 6, clears any search, and reloads through onResume; showCategory does
                        // the same for openDirDialog.
                        activity.categoryMode = false;
                        activity.searchKeyword = null;
                        activity.searchAll = false;
                        activity.fileType = 6;
                        activity.currentPath = clickedFile.getAbsolutePath();
                        activity.onResume();
                    }
                }

                break;
            case R.id.file_more:
                // moreDeal is the default tag and the row position sits under R.id.params, both
                // set in onBindViewHolder.
                View moreDeal = (View)v.getTag();
                // The position is stored as an Integer and read back through its string form.
                int position = Integer.parseInt(v.getTag(R.id.params).toString());
                if(moreDeal.getVisibility() == View.GONE){
                    moreDeal.setVisibility(View.VISIBLE);
                    v.setActivated(true);
                    // Scrolling to the row after expanding helps keep the opened panel on screen.
                    activity.linearLayoutManager.scrollToPosition(position);
                }else{
                    moreDeal.setVisibility(View.GONE);
                    v.setActivated(false);
                }
                break;
            case R.id.more:
                // Only one space panel is tracked; the previously opened one is hidden before the
                // new one is recorded in openMoreView.
                View space = (View)v.getTag();
                if(openMoreView !=null){
                    openMoreView.setVisibility(View.GONE);
                }
                openMoreView = space;
                if(space.getVisibility() == View.GONE){
                    space.setVisibility(View.VISIBLE);
                }else{
                    space.setVisibility(View.GONE);
                }
                break;
            case R.id.move:
                File fileToMove = (File)v.getTag();
                if(moveDialog!=null && !moveDialog.isShowing()){
                    moveDialog.setSelectedFile(fileToMove);
                    moveDialog.show();
                }
                break;
            case R.id.remove_private:
                File privateFile = (File)v.getTag();
                if(removePrivateDialog!=null && !removePrivateDialog.isShowing()){
                    removePrivateDialog.setFile(privateFile);
                    removePrivateDialog.show();
                }
                break;
            case R.id.rename:
                onTouch(null,null);
                File fileToRename = (File)v.getTag();
                if(renameDialog!=null && !renameDialog.isShowing()){
                    renameDialog.setFile(fileToRename);
                    renameDialog.show();
                }
                break;
            case R.id.share:
                File fileToShare = (File)v.getTag();
                AppUtils.shareFile(activity,fileToShare);
                break;
            case R.id.transfer:
                File fileToSend = (File)v.getTag();
                // The sender activity receives a one-element list of absolute paths under
                // "bundle_params".
                Intent intent = new Intent(activity, P2pFileManagerActivity.class);
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(fileToSend.getAbsolutePath());
                intent.putExtra("bundle_params",paths);
                activity.startActivity(intent);
                break;
            case R.id.unzip:
                onTouch(null,null);
                final File archive = (File)v.getTag();
                // Extraction runs off the UI thread; the progress dialog, toast and reload are
                // posted to the handler, and because posted runnables run in order the show always
                // comes before the dismiss.
                AdIds.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(progressDialog!=null && !progressDialog.isShowing()){
                                    progressDialog.show();
                                }
                            }
                        });
                        // FileUtils.unzip yields the extracted paths, or null, which skips both
                        // the record update and the folder offer.
                        final List<String> extractedPaths = FileUtils.unzip(archive);
                        if(extractedPaths!=null){
                            for(String path : extractedPaths){
                                File f = new File(path);
                                // Each extracted regular file has its record removed and then
                                // added, so extracting the same archive twice leaves one record
                                // per file rather than two.
                                if(f.isFile()){
                                    AppUtils.removeFileRecord(activity,f);
                                    AppUtils.addFileRecord(activity,f);
                                }
                            }
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The destination folder is taken from the parent of the first
                                // extracted path and is offered only when it differs from the
                                // folder already shown.
                                if(openDirDialog!=null && !openDirDialog.isShowing()){
                                    if(extractedPaths !=null && !extractedPaths.isEmpty()){
                                        File file = new File(extractedPaths.get(0)).getParentFile();
                                        if(!file.getAbsolutePath().equals(activity.currentPath)){
                                            openDirDialog.setFile(file);
                                            openDirDialog.show();
                                        }
                                    }

                                }
                                AppUtils.showToast(activity,activity.getString(R.string.finish));
                                if(progressDialog!=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                // onResume makes the activity reload its listing so new files
                                // appear.
                                activity.onResume();
                            }
                        });
                    }
                });
                break;
            case R.id.zip:
                onTouch(null,null);
                final File fileToZip = (File)v.getTag();
                // Only single files are zipped; a folder gets a toast and nothing else happens.
                if(fileToZip.isDirectory()){
                    AppUtils.showToast(activity,activity.getString(R.string.file_floder_not_support));
                    return;
                }
                AdIds.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(progressDialog!=null && !progressDialog.isShowing()){
                                    progressDialog.show();
                                }
                            }
                        });
                        // FileUtils.zip returns the new archive's path, or null, which skips the
                        // record and the folder offer.
                        final String zipFileName = FileUtils.zip(new File[]{fileToZip});
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(zipFileName!=null){
                                    // The new archive is recorded with _type 5 in the document
                                    // provider, the same value showCategory sets as fileType for
                                    // zipDirDialog.
                                    ContentValues cv = new ContentValues();
                                    cv.put("_data",zipFileName);
                                    cv.put("_type", 5);
                                    activity.getContentResolver().insert(Uri.parse(DocFileContentProvider.contentUri),cv);
                                    // No folder offer while already viewing fileType 5, since that
                                    // is the view showCategory would switch to for this dialog.
                                    if(zipDirDialog!=null && !zipDirDialog.isShowing() && activity.fileType !=5){
                                        // As with unzip, no offer is made when the archive landed
                                        // in the folder being viewed.
                                        File file = new File(zipFileName).getParentFile();
                                        if(!file.getAbsolutePath().equals(activity.currentPath)){
                                            zipDirDialog.setFile(file);
                                            zipDirDialog.show();
                                        }
                                    }
                                }
                                AppUtils.showToast(activity,activity.getString(R.string.finish));
                                if(progressDialog!=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                activity.onResume();
                            }
                        });
                    }
                });

                break;
        }
    }
    /**
     * Shared by onClick and the dialog callbacks; the callbacks compare the answering Dialog
     * against these fields.
     */
    DeleteDialog deleteDialog;
    CheckFolderDialog moveDialog,copyDialog;

    WaitDialog progressDialog;

    /**
     * Static, so created when the class is first initialised and bound to that thread's looper;
     * every posted UI step in this class runs there.
     */
    static Handler handler = new Handler();


    RenameDialog renameDialog;
    FileDetailDialog detailDialog;
    P2pFileService service;

    UnzipCompleteDialog openDirDialog,zipDirDialog;

    LoginRegisterDialog privateDialog;

    PassValidateDialog addPrivateDialog,removePrivateDialog;

    /**
     * Deletes on the executor; a null array returns before any progress is shown.
     */
    @Override
    public void deleteFiles(Dialog dialog, final File... files) {
        AdIds.executor.execute(new Runnable() {
            @Override
            public void run() {
                if(files == null){
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog!=null && !progressDialog.isShowing()){
                            progressDialog.show();
                        }
                    }
                });
                // Each file is deleted and its record removed in turn, on the background thread;
                // the list shown is changed only afterwards on the handler.
                for(File file : files){
                    AppUtils.deleteFile(file);
                    AppUtils.removeFileRecord(activity,file);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The files leave the backing list here, on the main thread where the
                        // RecyclerView reads it, and the adapter is refreshed once.
                        FileListAdapter2.this.files.removeAll(Arrays.asList(files));
                        AppUtils.showToast(activity,activity.getString(R.string.finish));
                        if(progressDialog!=null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        notifyDataSetChanged();
                    }
                });

            }
        });

    }



    /**
     * A move is a copy followed by deleting the source, and the delete happens only if the copy
     * reported success. Example: moving /sdcard/a.txt to /sdcard/Docs gives /sdcard/Docs/a.txt,
     * then removes /sdcard/a.txt and its record.
     */
    @Override
    public void onPathSelected(final Dialog dialog, final String dirPath,final File file) {
        AdIds.executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog!=null && !progressDialog.isShowing()){
                            progressDialog.show();
                        }
                    }
                });
                // The copy keeps the source's name inside the chosen folder.
                final File dest = new File(dirPath,file.getName());
                final boolean res = FileUtils.copy(file,dest);
                if(res){
                    AppUtils.addFileRecord(activity,dest);
                }
                // Identity with moveDialog is the only difference between move and copy, so both
                // dialogs must stay separate instances.
                if(res && dialog == moveDialog){
                    AppUtils.removeFileRecord(activity,file);
                    AppUtils.deleteFile(file);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The displayed list changes on the main thread. The copy is added when it
                        // belongs to the view (the folder being viewed, or a category, which has
                        // no folder); on a move the source is removed as well.
                        if(res && (activity.currentPath == null || dirPath.equals(activity.currentPath))){
                            files.add(dest);
                        }
                        if(res && dialog == moveDialog){
                            files.remove(file);
                        }
                        AppUtils.showToast(activity,activity.getString(R.string.finish));
                        notifyDataSetChanged();
                        if(progressDialog!=null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Collapses any open space panel. Returning false leaves the event unconsumed, so the touched
     * view still gets its click; onClick also calls this with null arguments.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //点击空白处。关闭打开的更多功能。
        if(openMoreView!=null && openMoreView.getVisibility() == View.VISIBLE){
            openMoreView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onFileRenamed(Dialog dialog,  File srcFile, String newName) {
        // The dialog is checked so only renameDialog's answer renames anything.
        if(dialog == renameDialog){
            // The new name is joined to the old parent, e.g. /sdcard/a.txt with "b.txt" becomes
            // /sdcard/b.txt.
            File destFile = new File(srcFile.getParentFile(),newName);
            String oldPath = srcFile.getAbsolutePath();
            String newPath = destFile.getAbsolutePath();
            // An existing target gets a toast and is left untouched, so a rename cannot replace
            // another file.
            if(!destFile.exists()){
                // The destination is in the same parent directory, so only the name changes. A
                // failed rename reports nothing and leaves the records as they are.
                if(!srcFile.renameTo(destFile)) return;
                AppUtils.showToast(activity,activity.getString(R.string.finish));
                // Records are moved from the old path to the new one only after the rename on disk
                // succeeded.
                AppUtils.notifyFileRenamed(activity,oldPath,newPath);
                activity.onResume();
            }else{
                AppUtils.showToast(activity,activity.getString(R.string.rename_file_exists));
            }

        }
    }

    /**
     * Callback for both UnzipCompleteDialog instances; a null folder does nothing.
     */
    @Override
    public void showCategory(Dialog dialog,  File dir) {
        if(dir==null){
            return;
        }
        activity.searchKeyword = null;
        activity.searchAll = false;
        // The unzip offer opens the folder itself in folder mode (fileType 6).
        if(dialog == openDirDialog){
            activity.categoryMode = false;
            activity.currentPath = dir.getAbsolutePath();
            activity.fileType = 6;
        }else{
            // The zip offer switches to category mode with fileType 5 and no current path, which
            // is why onPathSelected treats a null currentPath as a view that accepts any copied
            // file.
            activity.categoryMode = true;
            activity.currentPath = null;
            activity.fileType = 5;
        }
        activity.onResume();
    }

    @Override
    public void onPassEntered(Dialog dialog, String pass, File file) {
        // Hiding renames the file to a dot-prefixed name in the same folder, e.g. report.pdf
        // becomes .report.pdf, and records it with the password.
        if(dialog == addPrivateDialog){
            if(file == null || !file.exists()){
                return;
            }
            PasswordStore pwdStore = PasswordStore.getInstance();
            File destFile = new File(file.getParentFile(),"."+file.getName());
            // A stored password must match. With none stored, any entered password is accepted and
            // handed to updatePrivateFile with the file.
            if(pwdStore.getPassword()!=null && !pass.equals(pwdStore.getPassword())){
                AppUtils.showToast(activity,R.string.pass_err);
            }else if(destFile.exists()){
                // renameTo would replace the file already under the dotted name.
                AppUtils.showToast(activity,R.string.rename_file_exists);
            }else if(file.renameTo(destFile)){
                PasswordStore.updatePrivateFile(destFile,pass,false);
                // The record of the visible name is removed so the hidden file leaves the lists.
                AppUtils.removeFileRecord(activity,file);
                AppUtils.showToast(activity,R.string.finish);
                activity.onResume();
            }
        }else if(dialog == removePrivateDialog){
            // Restoring reverses hiding and needs the entered password to equal the stored one; a
            // null stored password makes every entry fail here.
            if(file == null || !file.exists()){
                return;
            }
            PasswordStore pwdStore = PasswordStore.getInstance();
            if(!pass.equals(pwdStore.getPassword())){
                AppUtils.showToast(activity,R.string.pass_err);
            }else {
                File rootDir = file.getParentFile();
                String privateFileName = file.getName();
                // The first character, the dot added when hiding, is dropped, e.g. .report.pdf
                // becomes report.pdf in the same folder.
                File destFile = new File(rootDir,privateFileName.substring(1));
                if(destFile.exists()){
                    AppUtils.showToast(activity,R.string.rename_file_exists);
                }else if(file.renameTo(destFile)){
                    // The store entry is updated under the old dotted file with the flag set to
                    // true, the reverse of the false used when hiding, and only after the rename
                    // succeeded.
                    PasswordStore.updatePrivateFile(file,pass,true);
                    // The restored file is registered under its plain name and new path so it
                    // shows in the lists again.
                    AppUtils.registerRestoredFile(activity,destFile.getName(),destFile.getAbsolutePath());
                    AppUtils.showToast(activity,R.string.finish);
                    activity.onResume();
                }
            }


        }
    }


    /**
     * Row with every per-file action. The ids looked up here are the same ids onClick switches on,
     * so a button's action is fixed by its id in the layout.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        View fileView;
        ImageView fileImage;
        TextView fileName;
        TextView fileModifySize;
        ImageView fileMoreButton;
        View moreDeal;
        View moveButton;
        View copyButton;
        View deleteButton;
        View transferButton;
        View addPrivateButton;
        View removePrivateButton;
        View shareButton;
        View moreButton;
        View space;
        View renameButton;
        View zipButton;
        View detailButton;
        View unzipButton;
        public ListViewHolder(View itemView) {
            super(itemView);
            fileView = itemView.findViewById(R.id.file);
            fileImage = (ImageView)itemView.findViewById(R.id.file_image);
            fileName = (TextView)itemView.findViewById(R.id.file_name);
            fileModifySize = (TextView)itemView.findViewById(R.id.file_modify_size);
            fileMoreButton = (ImageView)itemView.findViewById(R.id.file_more);
            moreDeal = itemView.findViewById(R.id.more_deal);
            moveButton = itemView.findViewById(R.id.move);
            copyButton = itemView.findViewById(R.id.copy);
            deleteButton = itemView.findViewById(R.id.delete);
            transferButton = itemView.findViewById(R.id.transfer);
            addPrivateButton = itemView.findViewById(R.id.add_private);
            removePrivateButton = itemView.findViewById(R.id.remove_private);
            shareButton = itemView.findViewById(R.id.share);
            moreButton = itemView.findViewById(R.id.more);
            space = itemView.findViewById(R.id.space);
            renameButton = itemView.findViewById(R.id.rename);
            zipButton = itemView.findViewById(R.id.zip);
            detailButton = itemView.findViewById(R.id.detail);
            unzipButton = itemView.findViewById(R.id.unzip);
        }
    }

    /**
     * Multi-select list row; activeView is the selection marker toggled by the file click.
     */
    class ListMultiViewHolder extends RecyclerView.ViewHolder {
        View fileView;
        ImageView fileImage;
        TextView fileName;
        TextView fileModifySize;
        View activeView;
        public ListMultiViewHolder(View itemView) {
            super(itemView);
            fileView = itemView.findViewById(R.id.file);
            fileImage = (ImageView)itemView.findViewById(R.id.file_image);
            fileName = (TextView)itemView.findViewById(R.id.file_name);
            fileModifySize = (TextView)itemView.findViewById(R.id.file_modify_size);
            activeView = itemView.findViewById(R.id.active);
        }
    }

    /**
     * Grid cell with only name and icon; its sole action is the click on the file view.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        View fileView;
        ImageView fileImage;
        TextView fileName;
        public GridViewHolder(View itemView) {
            super(itemView);
            fileView = itemView.findViewById(R.id.file);
            fileImage = (ImageView)itemView.findViewById(R.id.file_image);
            fileName = (TextView)itemView.findViewById(R.id.file_name);
        }
    }

    /**
     * Multi-select grid cell, with the same marker handling as the multi-select list row.
     */
    class GridMultiViewHolder extends RecyclerView.ViewHolder {
        View fileView;
        ImageView fileImage;
        TextView fileName;
        View activeView;
        public GridMultiViewHolder(View itemView) {
            super(itemView);
            fileView = itemView.findViewById(R.id.file);
            fileImage = (ImageView)itemView.findViewById(R.id.file_image);
            fileName = (TextView)itemView.findViewById(R.id.file_name);
            activeView = itemView.findViewById(R.id.active);
        }
    }

    /**
     * Space panel opened last by a more button; onTouch and the more case hide it, so at most one
     * is tracked as open at a time.
     */
    View openMoreView;
}
