/*
 * Stateless static helpers. Most wrap a single platform call, while the record methods keep the
 * doc and recent content providers in step with file changes. addFileRecord, removeFileRecord and
 * notifyFileRenamed share RECORD_SELECTION and recordArgs, so one query matches a path and every
 * path below it. notifyFileRenamed re-adds doc rows through addFileRecord. For a folder, the new
 * path must already exist on disk, or none of its files are collected.
 */
package com.smart.p2p.superfile.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.smart.p2p.superfile.db.FileExtensions;
import com.smart.p2p.superfile.db.RecentFileUris;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens: toasts, keyboard, hashing, file sizes, and the doc_table /
 * recent_table records that follow file changes.
 */
public final class AppUtils {

    /**
     * Matches a path itself or anything below it; the arguments come from recordArgs.
     */
    private static final String RECORD_SELECTION = "_data=? or substr(_data,1,?)=?";

    public static void initImageLoader(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public static String getMetaDataString(Context context, String key, String def) {
        try {
            // Reads a manifest meta-data entry. A missing key, a value that is not a string, or a
            // failed lookup all give def.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString(key) != null) {
                return info.metaData.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Case-insensitive suffix test, e.g. "IMG.JPG" ends with ".jpg".
     */
    public static boolean endsWithAny(String name, String... suffixes) {
        if (name == null) return false;
        // Locale.ROOT keeps the case folding independent of the device language. Only the name is
        // lowered, so every suffix must be passed in lowercase.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) return true;
        }
        return false;
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static String md5Hex(String text) {
        try {
            // MD5 of the UTF-8 bytes gives 16 bytes, so the result is always 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte an unsigned int: for example, byte -1 becomes
                // 255, which prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always available on the platform, so the checked exceptions are
            // wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Falls back to the decor view when nothing has focus, so there is still a window token to
        // pass.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        // Focus is requested first because the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean containsDirectory(List<File> files) {
        for (File file : files) {
            // Stops at the first folder; an empty list gives false.
            if (file.isDirectory()) return true;
        }
        return false;
    }

    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(FileUtils.getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Intent chooser = Intent.createChooser(intent, file.getName());
        // A context that is not an Activity needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Size in bytes; a folder counts everything below it.
     */
    public static long computeFileSize(File file) {
        // Anything that is not a folder, including a missing file, returns length(), which is 0
        // for a missing file.
        if (!file.isDirectory()) return file.length();
        long size = 0;
        // listFiles returns null for an unreadable folder, which then counts as 0. For example, a
        // folder holding files of 10 and 20 bytes and a subfolder with a 5-byte file gives 35.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += computeFileSize(child);
        }
        return size;
    }

    /**
     * Deletes a file, or a folder with everything below it.
     */
    public static boolean deleteFile(File file) {
        // For a plain file, listFiles returns null, which ends the recursion. Children go first
        // because File.delete fails on a folder that is not empty. A child's failure is ignored;
        // the result reflects only this file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        return file.delete();
    }

    /**
     * Records a new file (or the files of a new folder) in doc_table when its extension is one the
     * scan service keeps, with the same _type codes.
     */
    public static void addFileRecord(Context context, File file) {
        List<String> paths = new ArrayList<String>();
        if (file.isDirectory()) {
            // For a folder, the paths below it are collected with the doc extensions.
            FileUtils.collectFiles(file, paths, FileExtensions.docExtensions);
        } else if (endsWithAny(file.getName(), FileExtensions.docExtensions)) {
            paths.add(file.getAbsolutePath());
        }
        for (String path : paths) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            // The text check comes first, so a path on both lists gets 3. For example, "x.apk"
            // gets 4 unless .apk is also a text extension.
            values.put("_type", endsWithAny(path, FileExtensions.textExtensions) ? 3 : endsWithAny(path, ".apk") ? 4 : 5);
            context.getContentResolver().insert(FileExtensions.docUri, values);
        }
    }

    /**
     * Drops the doc_table and recent_table rows of a file, or of a folder and everything below it.
     */
    public static void removeFileRecord(Context context, File file) {
        ContentResolver cr = context.getContentResolver();
        // Both tables are cleared with the same selection, so a folder's rows and the rows of
        // everything below it go together.
        cr.delete(FileExtensions.docUri, RECORD_SELECTION, recordArgs(file.getAbsolutePath()));
        cr.delete(RecentFileUris.recentUri, RECORD_SELECTION, recordArgs(file.getAbsolutePath()));
    }

    /**
     * Recent rows follow the new path; doc rows are recorded again, since the type may change with
     * the extension.
     */
    public static void notifyFileRenamed(Context context, String oldPath, String newPath) {
        ContentResolver cr = context.getContentResolver();
        // Column 0 is _id and column 1 is _data, as used below.
        Cursor cursor = cr.query(RecentFileUris.recentUri, new String[]{"_id", "_data"}, RECORD_SELECTION, recordArgs(oldPath), null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Swaps the old prefix for the new one. For example, with oldPath "/s/a" and
                // newPath "/s/c", the row "/s/a/b.pdf" becomes "/s/c/b.pdf"; an exact match
                // becomes "/s/c".
                values.put("_data", newPath + cursor.getString(1).substring(oldPath.length()));
                cr.update(RecentFileUris.recentUri, values, "_id=?", new String[]{cursor.getString(0)});
            }
            cursor.close();
        }
        // Old doc rows are removed first, so re-adding does not leave rows under the old path.
        cr.delete(FileExtensions.docUri, RECORD_SELECTION, recordArgs(oldPath));
        addFileRecord(context, new File(newPath));
    }

    /**
     * A file taken out of the private set is recorded again like a new one.
     */
    public static void registerRestoredFile(Context context, String name, String path) {
        // The file is recorded by its path alone.
        addFileRecord(context, new File(path));
    }

    /**
     * "2024-05-01 12:30  1.5 MB" for files; folders show only the date.
     */
    public static String getModifySizeText(File file) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
        // Folders skip the size, since length() does not cover their contents.
        if (file.isDirectory()) return date;
        return date + "  " + formatSize(file.length());
    }

    static String formatSize(long size) {
        // Below 1024 the value is shown in whole bytes, e.g. "512 B".
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB. size is at least
        // 1024 here, so unit always ends at 0 or above. For example, 1536 gives 1.5 KB and 1572864
        // gives 1.5 MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // With the default locale, the decimal mark may be a comma.
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    private static String[] recordArgs(String path) {
        // The trailing slash keeps a sibling like "/s/ab" from matching "/s/a". SQLite's substr
        // starts at 1, so "/s/a" gives the arguments "/s/a", "5" and "/s/a/".
        String prefix = path + "/";
        return new String[]{path, String.valueOf(prefix.length()), prefix};
    }
}
