/*
 * Robolectric tests that drive the favorites screens through their real views and then check the
 * outcome by reading the WordStore directly, so each assertion covers both the screen flow and
 * what was saved. Every test starts from a store set up again in setUp, with fav being whatever
 * favorite that store reports as last. The helpers build launch intents from a Favorite, give the
 * window a fixed 480×800 layout so the RecyclerView creates its rows, reach views inside dialog
 * fragments by tag, and flatten a favorite's words to name:translation:bookmark strings. Saves
 * that finish off the main thread are waited for with await, and the rest are asserted at once.
 */
package dordelin.alldict.com.base.ui.activity;

import static app.TestSupport.app;
import static app.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prodict.csenf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.TestSupport;
import app.db.WordStore;
import app.dialog.WordActionMenu;
import app.model.Favorite;
import app.model.PendingWord;
import app.model.SortOption;
import app.model.Word;
import app.model.WordPair;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Set anew in setUp before each test, and every check of saved data goes through it rather
     * than through the screens.
     */
    private WordStore store;
    /**
     * Captured before any newFavorite call, so it keeps pointing at the original favorite even
     * after getLastFavorite starts returning the newer ones.
     */
    private Favorite fav;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.freshStore();
        fav = store.getLastFavorite();
    }

    /**
     * Packs the four favorite fields under the id, name, color and image keys that these tests
     * launch every favorite screen with. The class argument only fills in the intent's component.
     */
    private Intent extras(Class<?> screen, Favorite favorite) {
        return new Intent(app(), screen).putExtra("id", favorite.getId()).putExtra("name", favorite.getName())
                .putExtra("color", favorite.getColor()).putExtra("image", favorite.getImage());
    }

    /**
     * Inserts a favorite with a fixed green colour and circle image, then reads it back through
     * getLastFavorite to get the id the store assigned. This relies on the newest insert being the
     * one reported as last.
     */
    private Favorite newFavorite(String name) {
        store.insertFavorite(new Favorite(name, "#4CAF50", "ic_circle_white_36dp"));
        return store.getLastFavorite();
    }

    /**
     * Lists every word of a favorite with an empty query, NAME_UP sort and ALL filter, so the
     * result comes in name order and unfiltered. Each entry joins name, translation and bookmark,
     * so a word with no colour set reads pes:dog:null.
     */
    private List<String> names(Favorite favorite) {
        List<String> names = new ArrayList<>();
        for (Word word : store.searchWords(favorite, "", new SortOption("", SortOption.OptionKind.NAME_UP, false, false),
                new SortOption("", SortOption.OptionKind.ALL, false, false)))
            names.add(word.getName() + ":" + word.getTranslation() + ":" + word.getBookmark());
        return names;
    }

    /**
     * Measures and lays out the whole window at exactly 480×800, then idles the main looper so
     * posted work runs. Without a layout pass the RecyclerView attaches no children and rows would
     * come back empty.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.shadowMainLooper().idle();
    }

    /**
     * Runs pending fragment transactions first, because showing a DialogFragment only commits
     * later and findFragmentByTag would otherwise return null. A missing tag or dialog ends in a
     * NullPointerException rather than a null view.
     */
    private static View dialogView(Activity activity, String tag, int id) {
        activity.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    /**
     * Builds a fresh cell from the adapter with no recycled view and clicks it. This only works
     * where the cell view carries its own click listener instead of relying on the grid's item
     * listener.
     */
    private static void tapCell(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /**
     * Clicks every row of the chooser list whose favorite has the target's id. If none matches,
     * nothing is clicked and the later assertions fail instead.
     */
    private static void pickFavorite(Activity activity, Favorite target) {
        ListView list = (ListView) dialogView(activity, "maps", R.id.lvMapChooseList);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Favorite) list.getAdapter().getItem(i)).getId() == target.getId())
                list.performItemClick(null, i, 0);
    }

    /**
     * Returns the word names of the attached rows after a fresh layout, so the list reflects the
     * latest data. Only rows that fit in 800 px are read, which is enough for the three words used
     * here.
     */
    private List<String> rows(Activity activity) {
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.lvLocalWords);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvWordName)).getText().toString());
        return rows;
    }

    @Test
    public void aNewFavoriteNeedsANameAndTakesTheChosenColourAndPicture() {
        NewFavoriteActivity screen = Robolectric.buildActivity(NewFavoriteActivity.class).setup().get();
        screen.findViewById(R.id.btnSaveFavorite).performClick();
        assertEquals(screen.getString(R.string.fill_in_name), ShadowToast.getTextOfLatestToast());
        // Image cell 2 and colour cell 1 come out as ic_triangle_white_36dp and #F44336 in the
        // check below.
        tapCell(screen.findViewById(R.id.gvImage), 2);
        tapCell(screen.findViewById(R.id.gvColor), 1);
        ((EditText) screen.findViewById(R.id.etFavoriteName)).setText("Animals");
        screen.findViewById(R.id.btnSaveFavorite).performClick();
        Favorite created = store.getLastFavorite();
        assertEquals("Animals #F44336 ic_triangle_white_36dp", created.getName() + " " + created.getColor() + " " + created.getImage());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wordsAreAddedWithSuggestionsTranslationsAndAColour() throws Exception {
        Favorite other = newFavorite("Other");
        AddFavActivity screen = Robolectric.buildActivity(AddFavActivity.class, extras(AddFavActivity.class, fav)).setup().get();
        AutoCompleteTextView word = screen.findViewById(R.id.actvAddWord);
        // Two typed letters are enough for the suggestion adapter to offer kočka first.
        word.setText("ko");
        assertEquals("kočka", word.getAdapter().getItem(0));
        // This first save happens while the field still holds the partial text and no translation
        // exists, and it is refused with the fill_in_word toast.
        screen.findViewById(R.id.btnAddSave).performClick();
        assertEquals(screen.getString(R.string.fill_in_word), ShadowToast.getTextOfLatestToast());
        word.setText("kočka");
        for (String translation : new String[]{"cat", "kitty"}) {
            ((TextView) screen.findViewById(R.id.etAddTranslation)).setText(translation);
            screen.findViewById(R.id.btnAddTranslation).performClick();
        }
        ((ListView) screen.findViewById(R.id.lvAddTranslations)).performItemClick(null, 1, 0);
        screen.findViewById(R.id.btnAddColor).performClick();
        tapCell((GridView) dialogView(screen, "colors", R.id.gvColors), 1);
        // The favorite picked in the chooser receives the word, not the one the screen was opened
        // on, which is why fav must stay empty.
        screen.findViewById(R.id.btnAddFavorite).performClick();
        pickFavorite(screen, other);
        screen.findViewById(R.id.btnAddSave).performClick();
        // Saving finishes asynchronously, hence the await before reading other's words.
        await(() -> names(other).equals(Arrays.asList("kočka:cat:#F44336")));
        assertTrue(names(fav).isEmpty());
    }

    @Test
    public void aWordWithNoCheckedTranslationIsRefused() {
        AddFavActivity screen = Robolectric.buildActivity(AddFavActivity.class, extras(AddFavActivity.class, fav)).setup().get();
        ((TextView) screen.findViewById(R.id.actvAddWord)).setText("pes");
        ((TextView) screen.findViewById(R.id.etAddTranslation)).setText("dog");
        screen.findViewById(R.id.btnAddTranslation).performClick();
        ((ListView) screen.findViewById(R.id.lvAddTranslations)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.btnAddSave).performClick();
        assertEquals(screen.getString(R.string.fill_in_word), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(names(fav).isEmpty());
    }

    @Test
    public void theListSearchesSortsFiltersAndMovesSelectedRows() throws Exception {
        store.addWordPairs(Arrays.asList(new WordPair(new Word(-1, "pes", 0), new Word(-1, "dog", 1)),
                new WordPair(new Word(-1, "auto", 0), new Word(-1, "car", 1)),
                new WordPair(new Word(-1, "strom", 0), new Word(-1, "tree", 1))), fav);
        // Word id 1 is pes, as the learned filter below proves by showing only pes.
        store.markLearned(store.getWord(1), true);
        Favorite other = newFavorite("Other");
        FavoriteViewActivity screen = Robolectric.buildActivity(FavoriteViewActivity.class, extras(FavoriteViewActivity.class, fav)).setup().get();
        assertEquals(Arrays.asList("auto", "pes", "strom"), rows(screen));
        assertEquals("3 words", ((TextView) screen.findViewById(R.id.tvLocalWordCount)).getText().toString());
        ((EditText) screen.findViewById(R.id.etSearchWords)).setText("tre");
        assertEquals(Arrays.asList("strom"), rows(screen));
        ((EditText) screen.findViewById(R.id.etSearchWords)).setText("");
        // These are the expected orders for sort positions 0 to 3. The spinner is left at position
        // 3, so the filter checks below expect the pes auto strom order.
        String[] sorted = {"auto pes strom", "strom auto pes", "strom pes auto", "pes auto strom"};
        Spinner sort = screen.findViewById(R.id.spLocalWordSort);
        for (int position = 0; position < sorted.length; position++) {
            sort.setSelection(position);
            assertEquals(sorted[position], String.join(" ", rows(screen)));
        }
        String[] filtered = {"pes auto strom", "auto strom", "pes", ""};
        Spinner filter = screen.findViewById(R.id.spLocalWordLearn);
        // Walks from the last filter back to the first, so each setSelection is a real change and
        // the list ends unfiltered. Position 3 matches no word.
        for (int position = filtered.length - 1; position >= 0; position--) {
            filter.setSelection(position);
            assertEquals(filtered[position], String.join(" ", rows(screen)));
        }

        RecyclerView list = screen.findViewById(R.id.lvLocalWords);
        // A long click starts selection on row 0 (pes), and a click adds row 2 (strom), given the
        // pes auto strom order left by the sort.
        list.getChildAt(0).performLongClick();
        list.getChildAt(2).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_move);
        pickFavorite(screen, other);
        assertEquals(Arrays.asList("auto"), rows(screen));
        assertEquals(Arrays.asList("pes:dog:null", "strom:tree:null"), names(other));
    }

    @Test
    public void theDetailSetsTheColourAndCopiesAndMovesTheWord() throws Exception {
        store.addWordPairs(Arrays.asList(new WordPair(new Word(-1, "pes", 0), new Word(-1, "dog", 1))), fav);
        Favorite copies = newFavorite("Copies");
        Favorite moved = newFavorite("Moved");
        LocalWordDetailActivity screen = Robolectric.buildActivity(LocalWordDetailActivity.class,
                extras(LocalWordDetailActivity.class, fav).putExtra("wordId", 1)).setup().get();
        screen.findViewById(R.id.btnDetailColor).performClick();
        tapCell((GridView) dialogView(screen, "colors", R.id.gvColors), 1);
        // The colour is stored at once, so no await is needed, unlike the copy that follows.
        assertEquals(Arrays.asList("pes:dog:#F44336"), names(fav));
        screen.findViewById(R.id.btnDetailCopy).performClick();
        pickFavorite(screen, copies);
        // Copying runs in the background and leaves the word in fav with its colour.
        await(() -> names(copies).equals(Arrays.asList("pes:dog:#F44336")));
        screen.findViewById(R.id.btnDetailMove).performClick();
        pickFavorite(screen, moved);
        // Moving is checked without waiting: the word leaves fav, arrives in moved with its colour
        // kept, and the detail screen closes.
        assertTrue(names(fav).isEmpty());
        assertEquals(Arrays.asList("pes:dog:#F44336"), names(moved));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theActionMenuPlaysCopiesAndAddsToTheLastFavorite() throws Exception {
        Activity screen = Robolectric.buildActivity(AddFavActivity.class, extras(AddFavActivity.class, fav)).setup().get();
        PendingWord pending = new PendingWord(new Word(-1, "strom", 0), "tree", 1);
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        // Each round builds a new menu and taps item 0, 1 or 2 of its list in turn.
        for (int action = 0; action < 3; action++) {
            new WordActionMenu(screen, pending, false);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, 0);
        }
        // More than 1000 bytes written to an AudioTrack is taken as proof that the word was
        // spoken. The added word lands in fav because no other favorite exists in this test.
        await(() -> played.get() > 1000 && names(fav).equals(Arrays.asList("strom:tree:null")));
        // Clears the static audio listener so the counter does not outlive this test.
        ShadowAudioTrack.resetTest();
        // The copy action put the translation, not the word, on the clipboard.
        assertEquals("tree", ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void theChooserOpensTheNewFavoriteScreenAndListsTheNewOneOnReturn() {
        ActivityController<AddFavActivity> controller = Robolectric.buildActivity(AddFavActivity.class, extras(AddFavActivity.class, fav)).setup();
        AddFavActivity screen = controller.get();
        screen.findViewById(R.id.btnAddFavorite).performClick();
        dialogView(screen, "maps", R.id.btnAddNewMap).performClick();
        // Robolectric only records the started intent, so the test launches NewFavoriteActivity
        // from it by hand.
        Intent next = shadowOf(screen).getNextStartedActivity();
        NewFavoriteActivity creator = Robolectric.buildActivity(NewFavoriteActivity.class, next).setup().get();
        ((EditText) creator.findViewById(R.id.etFavoriteName)).setText("Fresh");
        creator.findViewById(R.id.btnSaveFavorite).performClick();
        // Walks the chooser screen through a stop and restart to mimic returning from the creator,
        // after which the chooser list holds Fresh at position 1.
        controller.pause().stop().restart().start().resume();
        ListView list = (ListView) dialogView(screen, "maps", R.id.lvMapChooseList);
        assertEquals("Fresh", ((Favorite) list.getAdapter().getItem(1)).getName());
    }
}
