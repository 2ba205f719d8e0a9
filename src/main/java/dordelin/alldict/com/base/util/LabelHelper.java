package dordelin.alldict.com.base.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prodict.csenf.R;

/**
 * Writes the player's two switches (0 the word, 1 its translations) on their labels; the one
 * sounding now is bold.
 */
public class LabelHelper {
    public static void updateSwitchLabels(TextView first, TextView second, String key, int playingIndex, Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        TextView[] labels = {first, second};
        int[] names = {R.string.player_word, R.string.player_translation};
        for (int i = 0; i < labels.length; i++) {
            String state = context.getString(preferences.isSwitchOn(i, key) ? R.string.on : R.string.off);
            labels[i].setText(context.getString(names[i], state));
            labels[i].setTypeface(null, playingIndex == i ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
