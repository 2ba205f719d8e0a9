/*
 * Displays the lessons of one word set as a horizontal pager and offers a button that starts a
 * learning activity for the whole set. The set's id, name, color and image come from fragment
 * arguments and are held in a Favorite. That object drives the lesson query in WordStore, the
 * stored color preference, the dialog button tint and the intent extras. When the view is created,
 * if language 0 or 1 is enabled and the set's audio is not downloaded, a notice dialog that cannot
 * be cancelled is shown.
 */
package app.fragments;

import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.util.AppPreferences;
import dordelin.alldict.com.base.util.DictionaryUtil;

import app.adapter.LessonPagerAdapter;
import app.db.WordStore;
import app.model.Favorite;
import app.model.Lesson;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prodict.csenf.R;

import java.util.List;

public class LearnFragment extends Fragment implements View.OnClickListener {
    /**
     * Built in onCreateView from the arguments; the click handler, the pager reload and the dialog
     * all read it.
     */
    private Favorite wordSet;
    private ViewPager pager;

    /**
     * Sizes the pager to the lesson card height for the current orientation, then derives the page
     * gap and side padding from that height and the screen width before loading pages.
     */
    private void setupPager(View view) {
        pager = view.findViewById(R.id.pagerLearnFrag);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps one page on each side of the current one built, so the neighbouring cards drawn in
        // the padding exist.
        pager.setOffscreenPageLimit(1);
        pager.setClipToPadding(false);
        // With clipping turned off, neighbouring pages can draw into the side padding instead of
        // being cut at the pager's edge.
        pager.setClipChildren(false);
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        // Fills size with the display's width and height in pixels; only the width is used below.
        display.getSize(size);
        int width = size.x;
        int height;
        final int orientation = getResources().getConfiguration().orientation;

        // Only the card height differs between orientations; the width always stays MATCH_PARENT.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            height = (int) getResources().getDimension(R.dimen.lesson_card_land);
            params.height = (int) getResources().getDimension(R.dimen.lesson_card_land);
            pager.setLayoutParams(params);
        } else {
            height = (int) getResources().getDimension(R.dimen.lesson_card);
            params.height = (int) getResources().getDimension(R.dimen.lesson_card);
            pager.setLayoutParams(params);
        }

        // The gap is a tenth of the card height. For a 600 px card on a 1080 px wide screen, the
        // gap is 60 px, the page width is 600 / 1.2 = 500 px, and each side gets (1080 - 500) / 2
        // = 290 px of padding.
        pager.setPageMargin(height / 10);
        // Center the current card so the neighbouring cards show at the sides
        pager.setPadding((width - (int) (height / 1.2)) / 2, 0, (width - (int) (height / 1.2)) / 2, 0);

        reloadPages();
    }

    /**
     * Public so the host can refresh the lessons. It does nothing until setupPager has bound the
     * pager, and otherwise installs a new adapter over a fresh lesson query.
     */
    public void reloadPages() {
        if (pager != null) {
            final List<Lesson> lessons = WordStore.getInstance(getActivity()).getLessons(wordSet);
            final LessonPagerAdapter adapter = new LessonPagerAdapter(getActivity(), lessons, wordSet);
            pager.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLearnAll) {
            // With &&, the audio check runs only when the minimum-words check passes; the activity
            // starts only when both return true.
            if (WordStore.getInstance(getActivity()).checkMinimumWords(wordSet.getId(), wordSet.getColor())
                    && WordStore.getInstance(getActivity()).ensureAudioOrWarn(wordSet.getId(), wordSet.getColor())) {
                final Intent learnIntent = new Intent(getActivity(), LearnActivity.class);
                learnIntent.putExtra("id", wordSet.getId());
                learnIntent.putExtra("image", wordSet.getImage());
                learnIntent.putExtra("color", wordSet.getColor());
                learnIntent.putExtra("name", wordSet.getName());
                // Started on the activity with request code 2, so the result goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(learnIntent, 2);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when "id" is missing, so a set without an id still gets a
            // Favorite with id 0.
            wordSet = new Favorite(args.getInt("id"), args.getString("name"), args.getString("color"), args.getString("image"));
        }
        final View view = inflater.inflate(R.layout.fragment_learn_view, container, false);
        setupPager(view);

        final Button btnLearnAll = view.findViewById(R.id.btnLearnAll);
        btnLearnAll.setOnClickListener(this);

        // Saves the set's color as the current color in AppPreferences each time the view is
        // created.
        AppPreferences.getInstance(getActivity()).setColor(wordSet.getColor());

        // The audio notice applies only when language 0 or language 1 is enabled.
        if (DictionaryUtil.isLanguageEnabled(0) || DictionaryUtil.isLanguageEnabled(1)) {
            if (!WordStore.getInstance(getActivity()).isAudioDownloaded(wordSet.getId())) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.attention);
                dialogBuilder.setMessage(R.string.audio_not_downloaded_message);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                final AlertDialog dialog = dialogBuilder.create();
                // The button is tinted in OnShowListener because AlertDialog creates its buttons
                // only while it is being shown. Color.parseColor throws IllegalArgumentException
                // for a string it cannot parse.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        positiveButton.setTextColor(Color.parseColor(wordSet.getColor()));
                    }
                });
                dialog.show();
            }
        }
        return view;
    }
}
