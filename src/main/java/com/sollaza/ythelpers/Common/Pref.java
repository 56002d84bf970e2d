package com.sollaza.ythelpers.Common;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final SharedPreferences preferences;

    public Pref(Context context) {
        preferences = context.getSharedPreferences("ythelpers", Context.MODE_PRIVATE);
    }

    /**
     * Daily counters (X_LIMIT) are back at 0 once their X_TIMESTAMP is a day old.
     */
    public int getIntValue(String key) {
        String timestamp = preferences.getString(key.replace("_LIMIT", "_TIMESTAMP"), null);
        if (timestamp != null && System.currentTimeMillis() - Long.parseLong(timestamp) >= DAY)
            return 0;
        return preferences.getInt(key, 0);
    }

    public void saveValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
