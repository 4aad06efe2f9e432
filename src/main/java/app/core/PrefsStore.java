package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Teen-mode preferences (in the SDK's preferences file): passwords, page orientation, the open flag
 * and the day a password was given.
 */
public class PrefsStore {

    /** The same key UnionFcmSDK saves the game's orientation under. */
    public static final String KEY_ORIENTATION = "orientation";
    public static final String KEY_FCM_OPEN = "hykb_fcm_open";
    public static final String KEY_PASSWORD_DATE = "hykb_password_date";
    public static final String KEY_PLAY_TIME = "hykb_play_time";

    private PrefsStore() {
    }

    public static class InstanceHolder {
        /**
         * Created on first use of InstanceHolder; one instance for the process.
         */
        public static final PrefsStore INSTANCE = new PrefsStore();
    }

    private SharedPreferences prefs(Context context) {
        // All keys share one file, so KEY_ORIENTATION here is the same entry UnionFcmSDK writes.
        return context.getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        // apply() writes to disk in the background; the new value is readable at once in this
        // process.
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /** Saves the page orientation (0 = landscape, -1 = unspecified). */
    public void putOrientation(Context context, int orientation) {
        prefs(context).edit().putInt(KEY_ORIENTATION, orientation).apply();
    }

    public int getOrientation(Context context, int defValue) {
        return prefs(context).getInt(KEY_ORIENTATION, defValue);
    }

    /** Saves whether teen mode is on. */
    public void putFcmOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean(KEY_FCM_OPEN, open).apply();
    }

    public boolean getFcmOpen(Context context, boolean defValue) {
        return prefs(context).getBoolean(KEY_FCM_OPEN, defValue);
    }

    /** Records the day (yyyy-MM-dd) the password was given, with that day's play time. */
    public void putPasswordDate(Context context, String date, long playTime) {
        // One edit, so the date and its play time are saved together.
        prefs(context).edit().putString(KEY_PASSWORD_DATE, date).putLong(KEY_PLAY_TIME, playTime).apply();
    }

    /** Whether the recorded password day is the given day. */
    public boolean isRecordedToday(Context context, String today) {
        // today must not be null. With no date saved, the result is false.
        return today.equals(prefs(context).getString(KEY_PASSWORD_DATE, null));
    }
}
