package app.fragments;

import static app.TestSupport.app;
import static app.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.prodict.csenf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.TestSupport;
import app.db.WordStore;
import app.model.Favorite;
import app.model.Lesson;
import app.model.SortOption;
import app.model.Word;
import app.model.WordPair;
import dordelin.alldict.com.base.ui.activity.LearnActivity;

@RunWith(RobolectricTestRunner.class)
public class LearnFragmentTest {
    private WordStore store;
    private Favorite fav;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.freshStore();
        fav = store.getLastFavorite();
    }

    private AppCompatActivity host() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("id", fav.getId());
        args.putString("name", fav.getName());
        args.putString("color", fav.getColor());
        LearnFragment fragment = new LearnFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.shadowMainLooper().idle();
        return activity;
    }

    private Word shown(LearnActivity learn) {
        return byName(((TextView) learn.findViewById(R.id.tvLearnPrompt)).getText().toString());
    }

    private void choose(LearnActivity learn, Word word, boolean right) {
        Word full = store.getWord(word.getId());
        for (int id : new int[]{R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4}) {
            Button option = learn.findViewById(id);
            if (full.hasTranslation(option.getText().toString()) == right) {
                option.performClick();
                return;
            }
        }
    }

    private int errorCount(Word word) {
        return byName(word.getName()).getErrorCount();
    }

    private Word byName(String name) {
        for (Word word : store.getWordsOfFavorite(fav, new SortOption("", SortOption.OptionKind.DATE_UP, false, false)))
            if (word.getName().equals(name))
                return word;
        return null;
    }

    @Test
    public void lessonSwitchesStayAndLearnAllDrillsTheWords() throws Exception {
        store.addWordPairs(Arrays.asList(new WordPair(new Word(-1, "pes", 0), new Word(-1, "dog", 1)),
                new WordPair(new Word(-1, "auto", 0), new Word(-1, "car", 1)),
                new WordPair(new Word(-1, "strom", 0), new Word(-1, "tree", 1))), fav);
        await(() -> store.isAudioDownloaded(fav.getId()));
        ViewPager pager = host().findViewById(R.id.pagerLearnFrag);
        assertEquals(9, pager.getAdapter().getCount());
        ((CompoundButton) pager.getChildAt(1).findViewById(R.id.swLessonLearn)).performClick();
        pager = host().findViewById(R.id.pagerLearnFrag);
        assertFalse(((CompoundButton) pager.getChildAt(1).findViewById(R.id.swLessonLearn)).isChecked());
        assertTrue(((CompoundButton) pager.getChildAt(0).findViewById(R.id.swLessonLearn)).isChecked());

        for (Lesson lesson : store.getLessons(fav)) {
            lesson.setLearn(lesson.getType() == Lesson.LessonType.WORD_CHOOSE_TRANS);
            store.updateLessonLearn(lesson);
        }
        AppCompatActivity host = host();
        host.findViewById(R.id.btnLearnAll).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class, intent).setup().get();

        Word missed = shown(learn);
        choose(learn, missed, false);
        assertEquals(-1, errorCount(missed));
        Word known = shown(learn);
        assertNotEquals(missed.getId(), known.getId());
        choose(learn, known, true);
        assertEquals(1, errorCount(known));
        assertEquals(missed.getId(), shown(learn).getId());
    }

    @Test
    public void withoutAudioItWarnsAndWithOneWordNothingStarts() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("server_address", "http://127.0.0.1:9").commit();
        store.addWordPairs(Arrays.asList(new WordPair(new Word(-1, "pes", 0), new Word(-1, "dog", 1))), fav);
        AppCompatActivity host = host();
        assertEquals(host.getString(R.string.audio_not_downloaded_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        host.findViewById(R.id.btnLearnAll).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
