/*
 * Robolectric tests of the player screen, which shows a favorite's words as pager cards and speaks
 * them through AudioTrack. Each test adds one pes/dog pair, waits until the store reports the
 * favorite's audio as downloaded, and only then starts the player. Audio is captured from
 * ShadowAudioTrack's listener and compared byte for byte with the stored clips. The switch text
 * checks that turning the word side off moves playback to the translation and carries over to the
 * next card.
 */
package dordelin.alldict.com.base.ui.activity;

import static app.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prodict.csenf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.TestSupport;
import app.db.WordStore;
import app.model.Favorite;
import app.model.SortOption;
import app.model.Word;
import app.model.WordPair;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Drops the first 44 bytes, the size of a canonical WAV header, so a stored clip can be
     * compared with the raw samples written to the AudioTrack.
     */
    private static byte[] pcm(byte[] wav) {
        return Arrays.copyOfRange(wav, 44, wav.length);
    }

    @Test
    public void playsTheWordsAndTheirTranslationsAsTheSwitchesSay() throws Exception {
        WordStore store = TestSupport.freshStore();
        Favorite fav = store.getLastFavorite();
        store.addWordPairs(Arrays.asList(new WordPair(new Word(-1, "pes", 0), new Word(-1, "dog", 1))), fav);
        // Audio is fetched in the background after the pair is added, and both the player and
        // loadAudio below need it present.
        await(() -> store.isAudioDownloaded(fav.getId()));
        // only the Czech word gets a card, so the player cannot move on before the switch is tapped
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putInt(PlayerActivity.class.getName(), 0).commit();
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));

        Intent intent = new Intent(TestSupport.app(), PlayerActivity.class)
                .putExtra("id", fav.getId()).putExtra("name", fav.getName()).putExtra("color", fav.getColor());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        TextView name = player.findViewById(R.id.tvName);
        TextView wordSwitch = player.findViewById(R.id.btnOnOff1);
        assertEquals("pes", name.getText().toString());
        assertEquals("dog", ((TextView) player.findViewById(R.id.tvTransaltion)).getText().toString());
        assertEquals("Word: on", wordSwitch.getText().toString());

        // Loads the stored clips of pes and of its first translation, dog, for the byte
        // comparisons.
        Word pes = store.loadAudio(store.searchWords(fav, "pes", new SortOption("", SortOption.OptionKind.NAME_UP, false, false),
                new SortOption("", SortOption.OptionKind.ALL, false, false)).get(0));
        Word dog = store.loadAudio(pes.getTranslations().get(0));
        await(() -> !played.isEmpty());
        // Expects the whole word clip in the first write the listener sees.
        assertTrue(Arrays.equals(pcm(pes.getAudio()), played.get(0)));

        // Clearing the capture makes the next write the first one heard after the switch goes off,
        // and that write must be the translation.
        played.clear();
        wordSwitch.performClick();
        assertEquals("Word: off", wordSwitch.getText().toString());
        await(() -> !played.isEmpty());
        assertTrue(Arrays.equals(pcm(dog.getAudio()), played.get(0)));
        // Removes the static listener so it does not keep collecting in later tests.
        ShadowAudioTrack.resetTest();
    }

    @Test
    public void theNextCardShowsASwitchTurnedOffOnThePreviousOne() throws Exception {
        WordStore store = TestSupport.freshStore();
        Favorite fav = store.getLastFavorite();
        store.addWordPairs(Arrays.asList(new WordPair(new Word(-1, "pes", 0), new Word(-1, "dog", 1))), fav);
        await(() -> store.isAudioDownloaded(fav.getId()));
        Intent intent = new Intent(TestSupport.app(), PlayerActivity.class)
                .putExtra("id", fav.getId()).putExtra("name", fav.getName()).putExtra("color", fav.getColor());
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        controller.get().findViewById(R.id.btnOnOff1).performClick();
        ViewPager pager = controller.get().findViewById(R.id.pagerPlayer);
        // Gets the fragment for card 1 from the pager adapter. Its switch must read off once the
        // pager has moved to it.
        View card = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        TextView next = card.findViewById(R.id.btnOnOff1);
        await(() -> pager.getCurrentItem() == 1 && next.getText().toString().equals("Word: off"));
        controller.pause();
    }
}
