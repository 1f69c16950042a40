package com.smart.p2p.superfile.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.p2p.superfile.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the private-files password (the MD5 hex from PassValidateDialog) and the paths of the
 * hidden private files in the app's preferences.
 */
public class PasswordStore {
    private static final String PREFS = "private_files";
    private static final String KEY_PASS = "pass";
    private static final String KEY_FILES = "files";

    private static PasswordStore instance;

    public static synchronized PasswordStore getInstance() {
        if (instance == null) {
            instance = new PasswordStore();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return App.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Null until the first file has been hidden.
     */
    public String getPassword() {
        return prefs().getString(KEY_PASS, null);
    }

    /**
     * Records the hidden file and the password it was hidden with, or with remove drops the
     * record of that hidden file. The password is kept for later files either way.
     */
    public static synchronized void updatePrivateFile(File file, String pass, boolean remove) {
        SharedPreferences prefs = prefs();
        Set<String> paths = new HashSet<String>(prefs.getStringSet(KEY_FILES, new HashSet<String>()));
        if (remove) {
            paths.remove(file.getAbsolutePath());
        } else {
            paths.add(file.getAbsolutePath());
        }
        prefs.edit().putString(KEY_PASS, pass).putStringSet(KEY_FILES, paths).commit();
    }

    /**
     * The recorded private files that still exist.
     */
    public List<File> getPrivateFiles() {
        List<File> files = new ArrayList<File>();
        for (String path : prefs().getStringSet(KEY_FILES, new HashSet<String>())) {
            File file = new File(path);
            if (file.exists()) {
                files.add(file);
            }
        }
        return files;
    }
}
