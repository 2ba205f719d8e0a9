package dordelin.alldict.com.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's settings and remembered choices, kept in the default shared preferences that the
 * settings screen edits too.
 */
public class AppPreferences {
    static final String SERVER_ADDRESS = "server_address";
    static final String DEFAULT_SERVER_ADDRESS = "http://localhost:8765";

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * One instance per application; a new application (as in each test) gets a new one.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new AppPreferences(application);
        return instance;
    }

    /**
     * The last instance made, or null before any; lets the static helpers run before an activity.
     */
    static synchronized AppPreferences last() {
        return instance;
    }

    /**
     * The translation and speech server, without a trailing slash.
     */
    public static String getServerAddress() {
        AppPreferences preferences = last();
        String address = preferences == null ? DEFAULT_SERVER_ADDRESS
                : preferences.preferences.getString(SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
        return address.replaceAll("/+$", "");
    }

    boolean isSoundEnabled(int languageId) {
        return preferences.getBoolean("sound_" + DictionaryUtil.getLanguageCode(languageId), true);
    }

    public void setColor(String color) {
        preferences.edit().putString("color", color).apply();
    }

    public int getSortPosition() {
        return preferences.getInt("sort_position", 0);
    }

    public void setSortPosition(int position) {
        preferences.edit().putInt("sort_position", position).apply();
    }

    public int getLearnPosition() {
        return preferences.getInt("learn_position", 0);
    }

    public void setLearnPosition(int position) {
        preferences.edit().putInt("learn_position", position).apply();
    }

    /**
     * Switches are on until first toggled.
     */
    public boolean isSwitchOn(int index, String key) {
        return preferences.getBoolean(key + "_switch_" + index, true);
    }

    public void toggleSwitch(int index, String key) {
        preferences.edit().putBoolean(key + "_switch_" + index, !isSwitchOn(index, key)).apply();
    }

    /**
     * -1 when the key was never set.
     */
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    /**
     * The user's own language code; the other language is the one being learned.
     */
    public String getLanguage() {
        return preferences.getString("language", Locale.getDefault().getLanguage());
    }

    int getLanguageIndex() {
        return preferences.getInt("language_index", 0);
    }

    void setLanguageIndex(int index) {
        preferences.edit().putInt("language_index", index).apply();
    }

    /**
     * Seconds since the epoch; 0 when never set.
     */
    public long getBannerShowTime() {
        return preferences.getLong("banner_time", 0);
    }

    public void setBannerShowTime(long time) {
        preferences.edit().putLong("banner_time", time).apply();
    }
}
