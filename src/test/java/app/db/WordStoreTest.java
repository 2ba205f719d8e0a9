package app.db;

import static app.TestSupport.app;
import static app.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.prodict.csenf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.TestSupport;
import app.adapter.ListItem;
import app.adapter.WordSelection;
import app.model.ColorTheme;
import app.model.Favorite;
import app.model.HistoryItem;
import app.model.Lesson;
import app.model.PendingWord;
import app.model.SortOption;
import app.model.Word;
import app.model.WordPair;

@RunWith(RobolectricTestRunner.class)
public class WordStoreTest {
    private WordStore store;
    private Favorite fav;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.freshStore();
        store.insertFavorite(new Favorite("Animals", "#F44336", "img"));
        fav = store.getLastFavorite();
    }

    private static List<WordPair> pairs(String... names) {
        List<WordPair> pairs = new ArrayList<>();
        for (int i = 0; i < names.length; i += 2)
            pairs.add(new WordPair(new Word(-1, names[i], 0), new Word(-1, names[i + 1], 1)));
        return pairs;
    }

    private static SortOption option(SortOption.OptionKind kind) {
        return new SortOption("", kind, false, false);
    }

    private List<String> search(Favorite favorite, String query, SortOption.OptionKind order, SortOption.OptionKind filter) {
        List<String> names = new ArrayList<>();
        for (Word word : store.searchWords(favorite, query, option(order), option(filter)))
            names.add(word.getName());
        return names;
    }

    private Word word(String name) {
        for (Word word : store.searchWords(fav, name, option(SortOption.OptionKind.NAME_UP), option(SortOption.OptionKind.ALL)))
            if (word.getName().equals(name))
                return word;
        return null;
    }

    @Test
    public void favoritesAreListedWithCountsUpdatedTouchedAndDeletedWithTheirWords() throws Exception {
        Favorite first = store.getFavorites().get(0);
        assertEquals("My favorites", first.getName());
        store.addWordPairs(pairs("pes", "dog", "auto", "car"), fav);
        assertEquals(2, store.getFavorites().get(1).getWordCount());
        store.updateFavorite(new Favorite(fav.getId(), "Pets", "#4CAF50", "img2"));
        assertEquals("Pets", store.getFavorite(fav.getId()).getName());
        Thread.sleep(5);
        store.touchFavorite(first);
        assertEquals(first.getId(), store.getLastFavorite().getId());
        store.deleteFavorite(fav.getId());
        assertEquals(1, store.getFavorites().size());
        assertTrue(store.searchWords(fav, "", option(SortOption.OptionKind.NAME_UP), option(SortOption.OptionKind.ALL)).isEmpty());
    }

    @Test
    public void wordsAreSortedFilteredMarkedAndBookmarked() {
        store.addWordPairs(pairs("pes", "dog", "auto", "car", "strom", "tree"), fav);
        assertEquals(Arrays.asList("auto", "pes", "strom"), search(fav, "", SortOption.OptionKind.NAME_UP, SortOption.OptionKind.ALL));
        assertEquals(Arrays.asList("strom", "pes", "auto"), search(fav, "", SortOption.OptionKind.NAME_DOWN, SortOption.OptionKind.ALL));
        assertEquals(Arrays.asList("strom", "auto", "pes"), search(fav, "", SortOption.OptionKind.DATE_DOWN, SortOption.OptionKind.ALL));
        assertEquals(Arrays.asList("pes", "auto", "strom"), search(fav, "", SortOption.OptionKind.DATE_UP, SortOption.OptionKind.ALL));
        assertEquals(Arrays.asList("pes"), search(fav, "do", SortOption.OptionKind.NAME_UP, SortOption.OptionKind.ALL));

        Word auto = word("auto");
        auto.setBookmark("#F44336");
        store.updateBookmark(auto);
        assertEquals("auto", search(fav, "", SortOption.OptionKind.LABEL, SortOption.OptionKind.ALL).get(0));

        store.markLearned(word("pes"), true);
        assertEquals(Arrays.asList("pes"), search(fav, "", SortOption.OptionKind.NAME_UP, SortOption.OptionKind.LEARNED));
        assertEquals(Arrays.asList("auto", "strom"), search(fav, "", SortOption.OptionKind.NAME_UP, SortOption.OptionKind.LEARN));
        assertEquals(6, word("pes").getTranslations().get(0).getErrorCount());

        // 0 -> -1 stays out of the ERRORS band, the next error skips -2 and lands in it at -3
        Word strom = word("strom");
        store.markError(strom);
        assertTrue(search(fav, "", SortOption.OptionKind.NAME_UP, SortOption.OptionKind.ERRORS).isEmpty());
        store.markError(strom);
        assertEquals(-3, word("strom").getErrorCount());
        assertEquals(Arrays.asList("strom"), search(fav, "", SortOption.OptionKind.NAME_UP, SortOption.OptionKind.ERRORS));
    }

    @Test
    public void wordsAreAddedSavedMovedAndDeleted() throws Exception {
        Word kun = new Word(-1, "kůň", 0);
        kun.setTranslations(Arrays.asList(new Word(-1, "horse", 1), new Word(-1, "steed", 1)));
        store.addWordsToFavorite(Arrays.asList(kun), fav);
        await(() -> word("kůň") != null && word("kůň").getTranslations().size() == 2);

        // a pending word goes to the last favorite and joins the primary word of the same name
        store.addPendingWord(new PendingWord(new Word(-1, "kůň", 0), "stallion", 1));
        await(() -> word("kůň").getTranslations().size() == 3);
        assertEquals(1, word("kůň").getTranslations().get(2).getLangId());
        assertEquals(1, search(fav, "", SortOption.OptionKind.NAME_UP, SortOption.OptionKind.ALL).size());

        Word strom = new Word(-1, "strom", 0);
        strom.setPrimary(true);
        Word tree = new Word(-1, "tree", 1);
        tree.setSelected(true);
        List<ListItem> items = Arrays.asList(new WordSelection(fav, strom), tree, new Word(-1, "wood", 1));
        store.saveSelection(items);
        await(() -> word("strom") != null);
        assertEquals("tree", word("strom").getTranslation());

        store.insertFavorite(new Favorite("Other", "#4CAF50", "img"));
        Favorite other = store.getLastFavorite();
        store.moveWordsToFavorite(Arrays.asList(word("strom")), other);
        assertNull(word("strom"));
        assertEquals(Arrays.asList("strom"), search(other, "tree", SortOption.OptionKind.NAME_UP, SortOption.OptionKind.ALL));

        store.deleteWord(word("kůň"));
        assertNull(word("kůň"));
        assertTrue(search(fav, "horse", SortOption.OptionKind.NAME_UP, SortOption.OptionKind.ALL).isEmpty());
    }

    @Test
    public void lessonsFollowTheSoundSwitchesAndKeepTheirLearnSwitch() {
        List<Lesson> lessons = store.getLessons(fav);
        assertEquals(9, lessons.size());
        Lesson first = lessons.get(0);
        first.setLearn(false);
        store.updateLessonLearn(first);
        assertFalse(store.getLessons(fav).get(0).isLearn());
        // the user speaks English, so Czech is learned: its listening lessons need its sound
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("sound_cs", false).commit();
        assertEquals(5, store.getLessons(fav).size());
    }

    @Test
    public void pickersAndChoicesServeTheLessons() {
        store.addWordPairs(pairs("pes", "dog", "auto", "car"), fav);
        Lesson.LessonType type = Lesson.LessonType.WORD_CHOOSE_TRANS;
        Word picked = store.pickRandomWord(type, fav.getId(), false, -1);
        assertNotNull(picked.getTranslations());
        Word other = store.pickRandomWord(type, fav.getId(), false, picked.getId());
        assertNotEquals(picked.getId(), other.getId());

        store.markError(picked);
        assertEquals(picked.getId(), store.pickErrorWord(type, fav.getId(), false, -1).getId());
        assertNotEquals(picked.getId(), store.pickWordForReview(type, fav.getId(), false, -1).getId());
        store.recordAnswer(picked, 1);
        assertNotNull(store.pickWordForReview(type, fav.getId(), false, picked.getId()));

        // the favorite has two words a language, the bundled dictionary tops the options up
        Word pes = word("pes");
        List<Word> choices = store.getChoiceWords(pes, fav.getId());
        assertEquals(4, choices.size());
        int right = 0;
        for (Word choice : choices) {
            assertEquals(1, choice.getLangId());
            if (pes.hasTranslation(choice.getName()))
                right++;
        }
        assertEquals(1, right);
        List<Word> options = store.getRandomWords(pes, fav.getId());
        assertEquals(4, options.size());
        assertTrue(options.contains(pes));
    }

    @Test
    public void everyTranslationCanBeTheRightChoice() {
        Word pes = new Word(-1, "pes", 0);
        pes.setTranslations(Arrays.asList(new Word(-1, "dog", 1), new Word(-1, "hound", 1), new Word(-1, "doggy", 1)));
        Set<String> right = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            for (Word choice : store.getChoiceWords(pes, fav.getId()))
                if (pes.hasTranslation(choice.getName()))
                    right.add(choice.getName());
        }
        assertEquals(3, right.size());
    }

    @Test
    public void historyCountsRepeatsAndIsSearchedDeletedAndCleared() {
        store.addToHistory(new Word(-1, "pes", 0));
        store.addToHistory(new Word(-1, "pes", 0));
        store.addToHistory(new Word(-1, "dog", 1));
        List<HistoryItem> items = store.searchHistory(option(SortOption.OptionKind.POPULARITY_DOWN), "");
        assertEquals("pes", items.get(0).getName());
        assertEquals(2, items.get(0).getCount());
        List<HistoryItem> found = store.searchHistory(option(SortOption.OptionKind.NAME_UP), "do");
        assertEquals(1, found.size());
        store.deleteHistoryItems(found);
        assertEquals(1, store.searchHistory(option(SortOption.OptionKind.NAME_UP), "").size());
        store.clearHistory();
        assertTrue(store.searchHistory(option(SortOption.OptionKind.NAME_UP), "").isEmpty());
    }

    @Test
    public void missingAudioIsFetchedFromTheSpeechServerOnceItAnswers() throws Exception {
        String address = PreferenceManager.getDefaultSharedPreferences(app()).getString("server_address", null);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("server_address", "http://127.0.0.1:9").commit();
        store.addWordPairs(pairs("pes", "dog"), fav);
        Thread.sleep(300);
        assertFalse(store.isAudioDownloaded(fav.getId()));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("server_address", address).commit();
        await(() -> WordStore.getInstance(app()).isAudioDownloaded(fav.getId()));
        byte[] audio = store.loadAudio(word("pes")).getAudio();
        assertEquals("RIFF", new String(audio, 0, 4));
    }

    @Test
    public void exercisesNeedTwoWordsWithAudio() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        store = WordStore.getInstance(activity);
        store.addWordPairs(pairs("pes", "dog"), fav);
        assertFalse(store.checkMinimumWords(fav.getId(), fav.getColor()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        store.addWordPairs(pairs("auto", "car"), fav);
        assertTrue(store.checkMinimumWords(fav.getId(), fav.getColor()));
        await(() -> store.isAudioDownloaded(fav.getId()));
        assertTrue(store.ensureAudioOrWarn(fav.getId(), fav.getColor()));
        store.insertFavorite(new Favorite("Empty", "#4CAF50", "img"));
        assertFalse(store.ensureAudioOrWarn(store.getLastFavorite().getId(), "#4CAF50"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // with both sound switches off no audio is missing, and the exercises warn instead of failing
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("sound_cs", false).putBoolean("sound_en", false).commit();
        assertTrue(store.isAudioDownloaded(fav.getId()));
        assertFalse(store.ensureAudioOrWarn(fav.getId(), fav.getColor()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void schemaIsUpgradedFromEachOlderVersion() throws Exception {
        String[] columns = {"", "", ", errorCount integer default 0", ", errorCount integer default 0, transcription TEXT default ''"};
        for (int version = 1; version <= 4; version++) {
            store.close();
            app().deleteDatabase("user_data");
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("user_data"), null);
            UserDataHelper.createTables(db);
            db.execSQL("DROP TABLE word");
            db.execSQL("CREATE TABLE word (id integer primary key autoincrement, name TEXT, langId integer, "
                    + "isPrimary integer, favId integer, audio BLOB" + columns[version - 1] + ")");
            db.execSQL("INSERT INTO word (name, langId, isPrimary, favId, audio) VALUES ('pes', 9, 1, 1, x'00')");
            db.setVersion(version);
            db.close();
            store = TestSupport.freshStore();
            Word pes = store.getWord(1);
            assertEquals("", pes.getTranscription());
            assertNull(pes.getBookmark());
            assertEquals(version == 1, store.loadAudio(pes).getAudio() == null);
        }
    }

    @Test
    public void themesAreFoundByTheirExactPrimaryColour() {
        assertEquals(R.style.AppThemeRed, ColorTheme.findByPrimary("#F44336").getThemeRes());
        assertEquals(R.style.AppThemeTeal, ColorTheme.findByPrimary("#f44336").getThemeRes());
        assertEquals(R.style.AppThemeTeal, ColorTheme.findByPrimary(null).getThemeRes());
        assertEquals(0xFFFFEBEE, ColorTheme.findByPrimary("#F44336").getBackgroundColor());
    }
}
