package com.smart.p2p.superfile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import com.smart.p2p.superfile.db.FileExtensions;
import com.smart.p2p.superfile.db.RecentFileUris;
import com.smart.p2p.superfile.model.PasswordStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File work: walking and searching storage, copy, zip and unzip, and opening a file.
 */
public final class FileUtils {

    /**
     * Walks dir recursively and adds the paths of files ending in one of exts. Dot names (files
     * and folders) are skipped.
     */
    public static void collectFiles(File dir, List<String> result, String[] exts) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                collectFiles(child, result, exts);
            } else if (AppUtils.endsWithAny(child.getName(), exts)) {
                result.add(child.getAbsolutePath());
            }
        }
    }

    /**
     * Size of external storage in bytes.
     */
    @SuppressWarnings("deprecation")
    public static long getTotalCapacity() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return (long) statFs.getBlockCount() * statFs.getBlockSize();
    }

    /**
     * Lists a category: 0 images, 1 audio, 2 video (by extension under storage), 3 doc, 4 apk,
     * 5 archive (doc_table by _type), 6 names holding the keyword under path (storage when path is
     * null or searchAll), 7 private files, 8 recent files newest first. A keyword keeps only the
     * names holding it.
     */
    public static List<File> searchFiles(Context context, int fileType, String keyword, File path, boolean searchAll) {
        File storage = Environment.getExternalStorageDirectory();
        List<File> files = new ArrayList<File>();
        switch (fileType) {
            case 0:
            case 1:
            case 2:
                String[][] exts = {FileExtensions.imageExtensions, FileExtensions.audioExtensions, FileExtensions.videoExtensions};
                List<String> paths = new ArrayList<String>();
                collectFiles(storage, paths, exts[fileType]);
                for (String p : paths) files.add(new File(p));
                break;
            case 3:
            case 4:
            case 5:
                addFromTable(context, FileExtensions.docUri, "_type=?", new String[]{String.valueOf(fileType)}, null, files);
                break;
            case 6:
                if (keyword == null || keyword.length() == 0) return files;
                findByName((searchAll || path == null) ? storage : path, keyword.toLowerCase(Locale.ROOT), files);
                break;
            case 7:
                files.addAll(PasswordStore.getInstance().getPrivateFiles());
                break;
            case 8:
                addFromTable(context, RecentFileUris.recentUri, null, null, "_modifydate desc", files);
                break;
        }
        if (keyword != null && keyword.length() > 0) {
            String key = keyword.toLowerCase(Locale.ROOT);
            List<File> matched = new ArrayList<File>();
            for (File f : files) {
                if (f.getName().toLowerCase(Locale.ROOT).contains(key)) matched.add(f);
            }
            files = matched;
        }
        return files;
    }

    /**
     * Adds the existing files named by the _data column, once each.
     */
    private static void addFromTable(Context context, Uri uri, String selection, String[] args, String order, List<File> files) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, order);
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            String data = cursor.getString(0);
            if (data == null) continue;
            File f = new File(data);
            if (f.exists() && !files.contains(f)) files.add(f);
        }
        cursor.close();
    }

    private static void findByName(File dir, String key, List<File> result) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.getName().toLowerCase(Locale.ROOT).contains(key)) result.add(child);
            if (child.isDirectory()) findByName(child, key, result);
        }
    }

    /**
     * Copies a file, or a folder with everything below it. Refuses (false) when dest already
     * exists or lies inside src; a failed copy removes what it wrote and leaves src untouched.
     */
    public static boolean copy(File src, File dest) {
        if (!src.exists() || dest.exists()) return false;
        try {
            if (dest.getCanonicalPath().startsWith(src.getCanonicalPath() + File.separator)) return false;
            copyTree(src, dest);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.deleteFile(dest);
            return false;
        }
    }

    private static void copyTree(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.mkdirs()) throw new IOException("cannot create " + dest);
            File[] children = src.listFiles();
            if (children == null) throw new IOException("cannot list " + src);
            for (File child : children) copyTree(child, new File(dest, child.getName()));
            return;
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                pipe(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        dest.setLastModified(src.lastModified());
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Zips the files next to the first one, named after it ("a.txt" gives "a.zip", then
     * "a(1).zip" if taken). Returns the zip path, or null on failure.
     */
    public static String zip(File[] files) {
        if (files == null || files.length == 0) return null;
        File zipFile = freeFile(files[0].getParentFile(), baseName(files[0].getName()), ".zip");
        try {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            try {
                for (File file : files) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    InputStream in = new FileInputStream(file);
                    try {
                        pipe(in, out);
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            } finally {
                out.close();
            }
            return zipFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            zipFile.delete();
            return null;
        }
    }

    /**
     * Extracts into a folder next to the zip named after it ("a.zip" into "a/"), writing over files
     * already there. Returns the extracted file paths, or null on failure.
     */
    public static List<String> unzip(File zipFile) {
        File outDir = new File(zipFile.getParentFile(), baseName(zipFile.getName()));
        List<String> paths = new ArrayList<String>();
        try {
            ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    File target = new File(outDir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        pipe(in, out);
                    } finally {
                        out.close();
                    }
                    paths.add(target.getAbsolutePath());
                }
            } finally {
                in.close();
            }
            return paths;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the file in a viewer chosen by its MIME type.
     */
    public static void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        activity.startActivity(intent);
    }

    static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return mime != null ? mime : "*/*";
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * dir/base+ext, or dir/base(1)+ext, base(2)+ext... when taken.
     */
    private static File freeFile(File dir, String base, String ext) {
        File file = new File(dir, base + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        return file;
    }
}
