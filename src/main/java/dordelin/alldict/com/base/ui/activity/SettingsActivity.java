package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.prodict.csenf.R;

import dordelin.alldict.com.base.util.DictionaryUtil;

/**
 * The settings of R.xml.pref: a sound switch per language, the server address, and the reset.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
    }

    /**
     * Rebuilds the screen so it shows the values the reset brought back.
     */
    public void onPreferencesReset() {
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.pref);
        DictionaryUtil.getInstance(this).showMessage(getString(R.string.settings_reset));
    }
}
