/*
 * Wipes all of the app's default shared preferences and writes the defaults back when the user
 * confirms this dialog, then tells the hosting settings screen to refresh.
 */
package dordelin.alldict.com.base.util;

import dordelin.alldict.com.base.ui.activity.SettingsActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.prodict.csenf.R;

public class ResetDefDiagPref extends DialogPreference {

    protected Context context;

    public ResetDefDiagPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Only the positive button does anything. Any other button just closes the dialog.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.clear();
                editor.apply();
                // Passing true as readAgain forces the defaults to be written again, even though
                // they were applied earlier. The context must be a SettingsActivity, or the cast
                // on the next line throws.
                PreferenceManager.setDefaultValues(context, R.xml.pref, true);
                ((SettingsActivity) context).onPreferencesReset();
                break;
            }
        }
    }
}
