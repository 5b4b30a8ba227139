/*
 * Lazily created singleton over the private SharedPreferences file "MAIN", opened through
 * DemoApplication's instance on first use. Reads return "" or false for absent keys. Each put or
 * remove goes through one cached Editor, commits at once and returns commit's success flag.
 */
package com.selrelio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrelio.easemob.DemoApplication;

public class SharedPreferencesUtil {
    public static SharedPreferencesUtil instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    public String getString(String key) {
        if (null == preferences) {
            // Repeated in every method, so whichever method is called first opens the file.
            preferences = DemoApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
        }
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        if (null == preferences) {
            preferences = DemoApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
        }
        return preferences.getBoolean(key, false);
    }

    public boolean putString(String key, String value) {
        if (null == preferences) {
            preferences = DemoApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
        }
        if (null == editor) {
            // Created once and kept, so every later put and remove in the process goes through
            // this same Editor.
            editor = preferences.edit();
        }
        editor.putString(key, value);
        return editor.commit();
    }

    public boolean putBoolean(String key, boolean value) {
        if (null == preferences) {
            preferences = DemoApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
        }
        if (null == editor) {
            editor = preferences.edit();
        }
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public boolean remove(String key) {
        if (null == preferences) {
            preferences = DemoApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
        }
        if (null == editor) {
            editor = preferences.edit();
        }
        editor.remove(key);
        // commit writes on the calling thread and returns false if the write failed.
        return editor.commit();
    }
}
