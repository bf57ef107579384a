/*
 * A single shared instance reads and writes strings in one private preferences file of the
 * application.
 */
package com.selterio.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.selterio.application.JHWApplication;

public class SharedPreferencesUtil {

    private static final SharedPreferencesUtil mInstance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        return JHWApplication.getInstance().getSharedPreferences("JHWSharedPreferences", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit writes to disk synchronously on the calling thread before it returns.
        getPreferences().edit().putString(key, value).commit();
    }

    public String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }
}
