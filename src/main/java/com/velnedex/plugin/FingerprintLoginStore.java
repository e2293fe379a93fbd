package com.velnedex.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the one auth token of the app between runs, in the app's private SharedPreferences.
 */
public class FingerprintLoginStore {
    private static final String PREFERENCES_NAME = "FingerprintLoginStore";
    private static final String KEY_AUTH_TOKEN = "authToken";

    private final SharedPreferences preferences;

    public FingerprintLoginStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean storeAuthToken(String authToken) {
        return preferences.edit().putString(KEY_AUTH_TOKEN, authToken).commit();
    }

    /**
     * Answers the kept token, or an empty string when none is kept.
     */
    public String fetchAuthToken() {
        return preferences.getString(KEY_AUTH_TOKEN, "");
    }

    public boolean invalidateAuthToken() {
        return preferences.edit().remove(KEY_AUTH_TOKEN).commit();
    }
}
