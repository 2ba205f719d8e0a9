/*
 * Shows one word looked up by its "id" argument inside a PlayerActivity. The name uses a font
 * loaded from assets, with the transcription below it at reduced size, and the translation appears
 * beneath. Two toggle labels each flip a switch (0 or 1) stored in AppPreferences under the
 * PlayerActivity class name. They then refresh their text through LabelHelper from the player's
 * state and ask the player to update playback.
 */
package app.fragments;

import app.db.WordStore;
import app.model.Word;

import dordelin.alldict.com.base.ui.activity.PlayerActivity;
import dordelin.alldict.com.base.util.AppPreferences;
import dordelin.alldict.com.base.util.LabelHelper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prodict.csenf.R;

public class PlayerFragment extends Fragment implements View.OnClickListener {
    private int wordId = -1;
    private Word word = null;

    private TextView modeButtonOne = null;
    private TextView modeButtonTwo = null;

    /**
     * Set in onCreateView by casting the host activity, so this fragment must be hosted by a
     * PlayerActivity.
     */
    private PlayerActivity player = null;

    public void refreshLabels() {
        // Passes the PlayerActivity class name as the preferences key, the same key onClick uses
        // when toggling.
        LabelHelper.updateSwitchLabels(modeButtonOne, modeButtonTwo, PlayerActivity.class.getName(), player.getPlayerState(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_player, container, false);
        player = (PlayerActivity) getActivity();

        modeButtonOne = view.findViewById(R.id.btnOnOff1);
        modeButtonTwo = view.findViewById(R.id.btnOnOff2);

        modeButtonOne.setOnClickListener(this);
        modeButtonTwo.setOnClickListener(this);
        final Bundle args = getArguments();
        if (args != null) {
            wordId = args.getInt("id");
        }

        // The word is loaded only when an id other than -1 is set; getInt yields 0 when "id" is
        // missing from the arguments.
        if (wordId != -1) {
            word = WordStore.getInstance(getActivity()).getWord(wordId);
        }

        final TextView name = view.findViewById(R.id.tvName);
        final TextView translation = view.findViewById(R.id.tvTransaltion);

        // Loaded from assets on every view creation and applied only to the name view.
        final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "lsansuni.ttf");
        name.setTypeface(font);

        final String text = word.getName();
        if (word.getTranscription().length() > 0) {
            final String longText = text + "\n" + word.getTranscription();
            final Spannable longSpanned = new SpannableString(longText);
            // The span covers just the transcription. For name "cat" and a 3-character
            // transcription, longText has 7 characters and the span runs from 4 to 7, shown at 70%
            // size.
            longSpanned.setSpan(new RelativeSizeSpan(0.7f), longText.length() - word.getTranscription().length(), longText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setText(longSpanned);
        } else {
            name.setText(text);
        }

        translation.setText(word.getTranslation());

        // Runs after player is assigned, because refreshLabels reads the player's state.
        refreshLabels();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btnOnOff1) {
            // The switch is toggled before the labels are refreshed and playback is updated, so
            // both run after the stored value has changed.
            AppPreferences.getInstance(getActivity()).toggleSwitch(0, PlayerActivity.class.getName());
            refreshLabels();
            player.updatePlayback();
        } else if (id == R.id.btnOnOff2) {
            AppPreferences.getInstance(getActivity()).toggleSwitch(1, PlayerActivity.class.getName());
            refreshLabels();
            player.updatePlayback();
        }
    }
}
