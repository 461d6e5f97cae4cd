package com.dalravik.vocabreminder.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value strings kept across starts in the app's SharedPreferences; an unset key reads as "".
 */
public class TLStorage {

    private static final String PREFS_NAME = "TLStorage";
    private SharedPreferences prefs;

    public TLStorage(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getValueString(String key) {
        return prefs.getString(key, "");
    }

    public void setValueString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
