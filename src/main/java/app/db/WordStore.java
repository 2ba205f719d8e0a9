/*
 * Stores the app's user data in one SQLite database: words, translation links, per-lesson result
 * rows, favorites (word lists), lessons and search history. All reads and writes go through a
 * single shared instance. Each word is stored as a primary word linked to translation words
 * through word_translation, and every inserted word gets one result row per lesson type; the pick
 * methods join on these rows to choose exercise words, and recordAnswer and markError update them.
 * Progress lives in the word's errorCount, where 6 or more counts as learned and values below -1
 * count as errors. Missing pronunciation audio is fetched on a background thread when the instance
 * is obtained or words are added, guarded by the shared loading flag that close also waits on.
 */
package app.db;

import dordelin.alldict.com.base.ui.activity.PlayerActivity;
import dordelin.alldict.com.base.util.AppPreferences;
import dordelin.alldict.com.base.util.DictionaryUtil;
import dordelin.alldict.com.base.util.ExerciseUtils;
import dordelin.alldict.com.base.util.network.AudioDownloader;

import app.adapter.ListItem;
import app.adapter.WordSelection;

import app.model.Favorite;
import app.model.HistoryItem;
import app.model.Lesson;
import app.model.PendingWord;
import app.model.SortOption;
import app.model.Word;
import app.model.WordPair;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.prodict.csenf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Manage all sql queries with transactions, connection single point.
 */
public class WordStore {

    /**
     * Shared instance, created lazily by getInstance and replaced by reset; every caller works on
     * this one object and its single connection.
     */
    private static WordStore instance;

    /**
     * The one writable connection opened in the constructor, used by every query here, including
     * those run on the background threads this class starts; close() closes it.
     */
    private SQLiteDatabase database;

    /**
     * Used for string resources, preferences and dialogs; getInstance overwrites it with each
     * caller's context, so dialogs are built on the most recent caller's context.
     */
    private Context context;

    /**
     * True while an audio download pass is running, and permanently after close(); volatile
     * because the download thread clears it while other threads read it.
     */
    private volatile boolean loading = false;

    /**
     * Opens the database through UserDataHelper; a new instance always starts with no download
     * pass running.
     */
    private WordStore(Context context) {
        this.database = new UserDataHelper(context).getWritableDatabase();
        this.context = context;
        loading = false;
    }

    /**
     * Creates the instance on the first call and afterwards only swaps in the caller's context;
     * each call also tries to start an audio download pass, which is skipped while one runs or
     * after close() has set loading.
     */
    public static WordStore getInstance(Context context) {
        if (instance == null) {
            instance = new WordStore(context);
        } else {
            instance.context = context;
        }
        // Cheap pre-check; downloadMissingAudio repeats the check under its lock before starting a
        // pass.
        if (!instance.loading)
            instance.downloadMissingAudio();
        return instance;
    }

    /**
     * Writes only the audio blob for one word, matched by id; called from the download thread
     * after a successful fetch.
     */
    private void updateWordAudio(Word word) {
        ContentValues values = new ContentValues();
        values.put("audio", word.getAudio());
        database.update("word", values, "id =" + word.getId(), null);
    }

    /**
     * Collects words whose audio is still NULL, limited by enabled languages: all languages means
     * every word, otherwise only language id 0 if enabled, else only id 1. When none of these
     * holds, it returns an empty list without querying. The returned words carry only id, name,
     * langId and bookmark.
     */
    private List<Word> findWordsWithoutAudio() {
        String sql = "";
        List<Word> words = new ArrayList<>();
        if (DictionaryUtil.isAllLanguages()) {
            sql = "SELECT id, name, langId, bookmark from word where audio IS NULL";
        } else if (DictionaryUtil.isLanguageEnabled(0)) {
            sql = "SELECT id, name, langId, bookmark from word where langId = 0 AND audio IS NULL";
        } else if (DictionaryUtil.isLanguageEnabled(1)) {
            sql = "SELECT id, name, langId, bookmark from word where langId = 1 AND audio IS NULL";
        }
        // An empty statement means no language qualified, so no query is run.
        if (sql.length() > 0) {
            Cursor cursor = database.rawQuery(sql, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // below runs zero times; every cursor loop in this class relies on this.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Word word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
                words.add(word);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return words;
    }

    /**
     * Counts the favorite's primary words and, with fewer than two, shows a non-cancelable OK
     * dialog and returns false. color must be a string Color.parseColor accepts, such as
     * "#RRGGBB", or parsing throws when the dialog shows. The context must be able to host a
     * dialog.
     */
    public boolean checkMinimumWords(int favoriteId, final String color) {
        Cursor cursor = database.rawQuery("SELECT count(id) from word where favId = " + favoriteId + " AND isPrimary = 1", null);
        cursor.moveToFirst();
        int size = 0;
        // A count query returns exactly one row, so this loop reads it once.
        while (!cursor.isAfterLast()) {
            size = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        // Example: a favorite with one primary word and three translations counts 1, so the dialog
        // appears and the method returns false.
        if (size < 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.add_more_words_to_start_this_exercise));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alertDialog = builder.create();
            // The button is recolored in the show listener because AlertDialog.getButton returns
            // null until the dialog has been shown.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(color));
                }
            });
            alertDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Persists only the bookmark column of the row with the word's id.
     */
    public void updateBookmark(Word word) {
        ContentValues values = new ContentValues();
        values.put("bookmark", word.getBookmark());
        database.update("word", values, "id =" + word.getId(), null);
    }

    /**
     * Learned sets errorCount to 6, the threshold the pick and search queries test with errorCount
     * < 6; unlearned resets it to 0. The same value is written for the word and, recursively, for
     * every word in its in-memory translation list. Translations not present in that list are left
     * unchanged.
     */
    public void markLearned(Word word, boolean learned) {
        if (learned) {
            word.setErrorCount(6);
        } else {
            word.setErrorCount(0);
        }
        ContentValues values = new ContentValues();
        values.put("errorCount", word.getErrorCount());
        database.update("word", values, "id =" + word.getId(), null);
        if (word.getTranslations() != null) {
            for (Word translation : word.getTranslations()) {
                markLearned(translation, learned);
            }
            // Shown only at the level whose translation list is non-null, so a word with
            // translations gets one message for the whole call.
            if (learned)
                DictionaryUtil.getInstance(context).showMessage(context.getString(R.string.learned));
        }
    }

    /**
     * Records a wrong answer by stamping the result row's isError with the current time in
     * milliseconds, so pickErrorWord, which orders by isError descending, serves the newest
     * mistake first. It then lowers errorCount. The word needs a resultId, which only the pick
     * methods set.
     */
    public void markError(Word word) {
        ContentValues values = new ContentValues();
        values.put("isError", System.currentTimeMillis());
        database.update("result", values, "id =" + word.getResultId(), null);
        updateErrorCount(word, false);
    }

    /**
     * Lists a favorite's words that already have audio, primary and translation words alike. The
     * language comes from the preference stored under PlayerActivity's class name, where -1 means
     * any language. The DATE kinds sort by id rather than by a date column; other sort kinds add
     * no ORDER BY.
     */
    public List<Word> getWordsOfFavorite(Favorite favorite, SortOption filter) {
        int langId = AppPreferences.getInstance(context).getInt(PlayerActivity.class.getName());
        String strFilter = "";
        if (langId != -1)
            strFilter = " AND langId = " + langId;
        // The ORDER BY clause is appended after the optional language condition because SQL
        // requires it to come last.
        if (filter.getKind() == SortOption.OptionKind.NAME_DOWN) {
            strFilter += " ORDER BY name DESC";
        } else if (filter.getKind() == SortOption.OptionKind.NAME_UP) {
            strFilter += " ORDER BY name asc ";
        } else if (filter.getKind() == SortOption.OptionKind.DATE_DOWN) {
            strFilter += " ORDER BY id DESC";
        } else if (filter.getKind() == SortOption.OptionKind.DATE_UP) {
            strFilter += " ORDER BY id asc";
        } else if (filter.getKind() == SortOption.OptionKind.RANDOM) {
            strFilter += " ORDER BY RANDOM()";
        }
        List<Word> words = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT id, name, langId, errorCount, transcription, bookmark FROM word " +
                "WHERE favId =" + favorite.getId() + " AND audio IS NOT NULL " + strFilter, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Word word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(5));
            word.setErrorCount(cursor.getInt(3));
            word.setTranscription(cursor.getString(4));
            words.add(word);
            cursor.moveToNext();
        }
        cursor.close();
        return words;
    }

    /**
     * Searches primary words of a favorite whose own name or any translation's name contains the
     * query, escaped through DictionaryUtil.escape. filter narrows by progress (LEARN, LEARNED,
     * ERRORS) and order sorts; other kinds add nothing. The joined rows, one per translation, are
     * folded into one Word each, with its translations attached.
     */
    public List<Word> searchWords(Favorite favorite, String query, SortOption order, SortOption filter) {
        String strFilter = "";
        List<Word> words = new ArrayList<>();
        if (filter.getKind() == SortOption.OptionKind.LEARN) {
            strFilter = "AND w.errorCount < 6 ";
        } else if (filter.getKind() == SortOption.OptionKind.LEARNED) {
            strFilter = "AND w.errorCount >= 6 ";
        } else if (filter.getKind() == SortOption.OptionKind.ERRORS) {
            // Because updateErrorCount jumps from -2 straight to -3, this matches words at -3 or
            // below; one miss from 0, giving -1, is not listed.
            strFilter = "AND w.errorCount < -1 ";
        }
        if (order.getKind() == SortOption.OptionKind.NAME_DOWN) {
            strFilter += "ORDER BY w.name DESC";
        } else if (order.getKind() == SortOption.OptionKind.NAME_UP) {
            strFilter += "ORDER BY w.name asc ";
        } else if (order.getKind() == SortOption.OptionKind.DATE_DOWN) {
            strFilter += "ORDER BY w.id DESC";
        } else if (order.getKind() == SortOption.OptionKind.DATE_UP) {
            strFilter += "ORDER BY w.id asc";
        } else if (order.getKind() == SortOption.OptionKind.LABEL) {
            strFilter += "ORDER BY w.bookmark DESC";
        }
        // The inner joins drop any primary word that has no word_translation link, even if its
        // name matches.
        Cursor cursor = database.rawQuery("SELECT w.id, w.name, w.langId, w.errorCount, w.transcription, w.bookmark, " +
                "t.id, t.name, t.langId, t.errorCount " +
                "FROM word w " +
                "join word_translation wt on w.id = wt.idWord " +
                "join word t on t.id = wt.idTranslation " +
                "WHERE w.favId =" + favorite.getId() + " AND w.isPrimary = 1 AND " +
                "(w.name LIKE '%" + DictionaryUtil.escape(query) + "%' OR t.name LIKE '%" + DictionaryUtil.escape(query) + "%') " + strFilter, null);
        // Example: rows (5, cat, chat), (5, cat, gato), (7, dog, chien) produce cat with two
        // translations and dog with one; wordId starts at -1 so the first row always opens a word.
        cursor.moveToFirst();
        Word word = null;
        List<Word> translations = new ArrayList<>();
        int wordId = -1;
        while (!cursor.isAfterLast()) {
            // one row per translation; a new word id closes the previous word
            if (wordId != cursor.getInt(0)) {
                if (word != null) {
                    word.setTranslations(translations);
                    words.add(word);
                }
                word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(5));
                word.setErrorCount(cursor.getInt(3));
                word.setTranscription(cursor.getString(4));
                translations = new ArrayList<>();
                wordId = cursor.getInt(0);
            }
            Word translation = new Word(cursor.getInt(6), cursor.getString(7), cursor.getInt(8), null);
            translation.setErrorCount(cursor.getInt(9));
            translations.add(translation);
            cursor.moveToNext();
        }
        // Flushes the last open word after the loop; on an empty result word stays null and the
        // list is returned empty.
        if (word != null) {
            word.setTranslations(translations);
            words.add(word);
        }
        cursor.close();
        return words;
    }

    /**
     * Raises or lowers errorCount by one, skipping -2 on the way down: for example 0 goes to -1,
     * then -1 goes to -3. An increase landing exactly on 6 calls markLearned, which writes 6 and
     * cascades to translations. Every other case writes the new count for this word only.
     */
    private void updateErrorCount(Word word, boolean increase) {
        if (increase) {
            word.setErrorCount(word.getErrorCount() + 1);
        } else {
            int errorCount = word.getErrorCount() - 1;
            if (errorCount == -2)
                errorCount = -3;
            word.setErrorCount(errorCount);
        }
        // The increase check keeps a decrease from 7 to 6 from triggering the learned cascade.
        if (word.getErrorCount() == 6 && increase) {
            markLearned(word, true);
        } else {
            ContentValues values = new ContentValues();
            values.put("errorCount", word.getErrorCount());
            database.update("word", values, "id =" + word.getId(), null);
        }
    }

    /**
     * Lists history entries whose name contains the escaped query, sorted by name, date, or count
     * for POPULARITY_DOWN; any other kind leaves the order unspecified.
     */
    public List<HistoryItem> searchHistory(SortOption order, String query) {
        String strFilter = "";
        if (order.getKind() == SortOption.OptionKind.NAME_DOWN) {
            strFilter = "ORDER BY name DESC";
        } else if (order.getKind() == SortOption.OptionKind.NAME_UP) {
            strFilter = "ORDER BY name asc ";
        } else if (order.getKind() == SortOption.OptionKind.DATE_DOWN) {
            strFilter = "ORDER BY date DESC";
        } else if (order.getKind() == SortOption.OptionKind.DATE_UP) {
            strFilter = "ORDER BY date asc";
        } else if (order.getKind() == SortOption.OptionKind.POPULARITY_DOWN) {
            strFilter = "ORDER BY count DESC";
        }
        List<HistoryItem> items = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT id, name, langId, count from history WHERE name LIKE '%" + DictionaryUtil.escape(query) + "%' " + strFilter, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryItem item = new HistoryItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Upserts a history entry keyed by name and langId: an existing entry gets its count raised
     * and date refreshed, a new one starts at count 1.
     */
    public void addToHistory(Word word) {
        HistoryItem item = findHistory(word);
        if (item == null) {
            ContentValues values = new ContentValues();
            values.put("name", word.getName());
            values.put("langId", word.getLangId());
            values.put("count", 1);
            values.put("date", System.currentTimeMillis());
            database.insert("history", null, values);
        } else {
            incrementHistory(item);
        }
    }

    /**
     * Exact match on name and langId; with several matching rows the loop keeps the last one read,
     * and null means none.
     */
    private HistoryItem findHistory(Word word) {
        HistoryItem item = null;
        Cursor cursor = database.rawQuery("SELECT id, name, langId, count from history where name = '" + DictionaryUtil.escape(word.getName()) + "' AND langId =" + word.getLangId(), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = new HistoryItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
            cursor.moveToNext();
        }
        cursor.close();
        return item;
    }

    /**
     * Writes the item's in-memory count plus one, not a SQL increment, and refreshes date so DATE
     * sorts put it first.
     */
    private void incrementHistory(HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("count", item.getCount() + 1);
        values.put("date", System.currentTimeMillis());
        database.update("history", values, "id =" + item.getId(), null);
    }

    /**
     * Reverse lookup: returns the words that list source as their translation, taken from the
     * idWord side of word_translation.
     */
    private List<Word> findWordsByTranslation(Word source) {
        List<Word> translations = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT id, name, langId, bookmark FROM word WHERE " +
                "id IN (SELECT idWord FROM word_translation WHERE idTranslation =" + source.getId() + " )", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            translations.add(new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            cursor.moveToNext();
        }
        cursor.close();
        return translations;
    }

    /**
     * Loads one word with transcription, bookmark and translations, or returns null when no row
     * has that id; audio is not loaded here, see loadAudio.
     */
    public Word getWord(int id) {
        Word word = null;
        Cursor cursor = database.rawQuery("SELECT id, name, langId, transcription, bookmark from word where id = " + id, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(4));
            word.setTranscription(cursor.getString(3));
            word.setTranslations(getTranslations(word));
            cursor.moveToNext();
        }
        cursor.close();
        return word;
    }

    /**
     * Besides saving the new name and transcription, clears audio so the next download pass
     * fetches audio for the changed name.
     */
    public void updateWordContent(Word word) {
        ContentValues values = new ContentValues();
        values.put("name", word.getName());
        values.put("transcription", word.getTranscription());
        values.putNull("audio");
        database.update("word", values, "id =" + word.getId(), null);
    }


    /**
     * Follows links where source is the primary word. If there are none, it falls back to the
     * reverse direction, so a translation word gets its primary words as translations. Example:
     * primary 5 linked to 8; getTranslations on 8 finds no forward link and returns word 5.
     */
    public List<Word> getTranslations(Word source) {
        List<Word> translations = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT id, name, langId, bookmark FROM word WHERE " +
                "id IN (SELECT idTranslation FROM word_translation WHERE idWord =" + source.getId() + " )", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            translations.add(new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            cursor.moveToNext();
        }
        cursor.close();
        if (translations.size() == 0)
            translations = findWordsByTranslation(source);
        return translations;
    }


    /**
     * Picks one random word of the favorite that has a result row for lessonType, is not learned
     * and is not excludedWordId. lastLanguage limits it to the app's language converted by
     * toLanguageId; otherwise it uses the per-lesson preference keyed by the type name, where -1
     * means any. Audio lessons also require stored audio. Returns null when nothing matches.
     */
    public Word pickRandomWord(Lesson.LessonType lessonType, int favoriteId, boolean lastLanguage, int excludedWordId) {
        Word word = null;
        String strLang = "";
        if (lastLanguage) {
            strLang = " AND w.langId = " + DictionaryUtil.toLanguageId(AppPreferences.getInstance(context).getLanguage());
        } else {
            int languageId = AppPreferences.getInstance(context).getInt(lessonType.toString());
            if (languageId != -1)
                strLang = " AND w.langId = " + languageId;
        }
        if (ExerciseUtils.needsAudio(lessonType))
            strLang = strLang + " AND w.audio IS NOT NULL";
        Cursor cursor = database.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, " +
                "w.bookmark from word w join result r on w.id=r.idWord " +
                "WHERE r.type = '" + lessonType.toString() + "' AND w.errorCount<6 AND r.idFavorite = " + favoriteId + " " + strLang +
                " AND w.id<> " + excludedWordId + " ORDER BY RANDOM() LIMIT 1", null);
        // When every candidate is learned, the query is repeated without errorCount < 6 so learned
        // words can still be practised.
        if (cursor.getCount() == 0) {
            cursor.close();
            cursor = database.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, " +
                    "w.bookmark from word w join result r on w.id=r.idWord " +
                    "WHERE r.type = '" + lessonType.toString() + "' AND r.idFavorite = " + favoriteId + " " + strLang +
                    " AND w.id<> " + excludedWordId + " ORDER BY RANDOM() LIMIT 1", null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(6));
            word.setTranslations(getTranslations(word));
            // resultId ties the word to the exact result row that recordAnswer and markError later
            // update.
            word.setResultId(cursor.getInt(3));
            word.setErrorCount(cursor.getInt(4));
            word.setTranscription(cursor.getString(5));
            cursor.moveToNext();
        }
        cursor.close();
        return word;
    }

    /**
     * Picks the word whose result row for this lesson has the newest error timestamp, with the
     * same language, audio and exclusion rules as pickRandomWord but no learned filter. When no
     * row has isError > 0, it delegates to pickRandomWord with the same arguments.
     */
    public Word pickErrorWord(Lesson.LessonType lessonType, int favoriteId, boolean lastLanguage, int excludedWordId) {
        Word word = null;
        String strLang = "";
        if (lastLanguage) {
            strLang = " AND w.langId = " + DictionaryUtil.toLanguageId(AppPreferences.getInstance(context).getLanguage());
        } else {
            int languageId = AppPreferences.getInstance(context).getInt(lessonType.toString());
            if (languageId != -1)
                strLang = " AND w.langId = " + languageId;
        }
        if (ExerciseUtils.needsAudio(lessonType))
            strLang = strLang + " AND w.audio IS NOT NULL";
        Cursor cursor = database.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, " +
                "w.bookmark from word w join result r on w.id=r.idWord " +
                "WHERE r.type = '" + lessonType.toString() + "' " + "AND r.idFavorite = " + favoriteId + " " + strLang +
                " AND r.isError>0 AND w.id<> " + excludedWordId + " ORDER BY r.isError DESC LIMIT 1", null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return pickRandomWord(lessonType, favoriteId, lastLanguage, excludedWordId);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(6));
            word.setTranslations(getTranslations(word));
            word.setResultId(cursor.getInt(3));
            word.setErrorCount(cursor.getInt(4));
            word.setTranscription(cursor.getString(5));
            cursor.moveToNext();
        }
        cursor.close();
        return word;
    }

    /**
     * Picks among up to five result rows with the lowest practice count, no pending error and an
     * unlearned word, choosing one at random. It then widens to learned words, and finally falls
     * back to pickRandomWord. Language, audio and exclusion rules match pickRandomWord.
     */
    public Word pickWordForReview(Lesson.LessonType lessonType, int favoriteId, boolean lastLanguage, int excludedWordId) {
        Word word = null;
        String strLang = "";
        if (lastLanguage) {
            strLang = " AND w.langId = " + DictionaryUtil.toLanguageId(AppPreferences.getInstance(context).getLanguage());
        } else {
            int languageId = AppPreferences.getInstance(context).getInt(lessonType.toString());
            if (languageId != -1)
                strLang = " AND w.langId = " + languageId;
        }
        if (ExerciseUtils.needsAudio(lessonType))
            strLang = strLang + " AND w.audio IS NOT NULL";
        // isError=0 matches rows cleared by recordAnswer; ordering by r.count favours words
        // answered least often.
        Cursor cursor = database.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, " +
                        "w.bookmark from word w join result r on w.id=r.idWord " +
                        "WHERE r.type = '" + lessonType.toString() + "' AND " +
                        "r.idFavorite = " + favoriteId + " " +
                        strLang + " AND r.isError=0 AND w.errorCount<6 AND w.id<>" + excludedWordId + " ORDER BY r.count LIMIT 5"
                , null);
        if (cursor.getCount() == 0) {
            cursor.close();
            cursor = database.rawQuery("SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, " +
                            "w.bookmark from word w join result r on w.id=r.idWord " +
                            "WHERE r.type = '" + lessonType.toString() + "' AND " +
                            "r.idFavorite = " + favoriteId + " " +
                            strLang + " AND r.isError=0 AND w.id<>" + excludedWordId + " ORDER BY r.count LIMIT 5", null
            );
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return pickRandomWord(lessonType, favoriteId, lastLanguage, excludedWordId);
        }
        // random lies in 0 to count - 1 with count at most 5; the loop walks the cursor and builds
        // the word only at that index, for example the third row when random is 2.
        Random r = new Random();
        int random = r.nextInt(cursor.getCount());
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            if (random == i) {
                word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(6));
                word.setTranslations(getTranslations(word));
                word.setResultId(cursor.getInt(3));
                word.setErrorCount(cursor.getInt(4));
                word.setTranscription(cursor.getString(5));
            }
            i++;
            cursor.moveToNext();
        }
        cursor.close();
        return word;
    }

    /**
     * Inserts each word, keeping its own isPrimary flag, plus its linked translations, with result
     * rows for all of them, into the most recently dated favorite in one transaction. Each word's
     * getTranslations must be non-null for the loop.
     */
    public void addWordsToLastFavorite(List<Word> words) {
        // getLastFavorite creates a default favorite when none exists, so there is always a target
        // id.
        Favorite favorite = getLastFavorite();
        database.beginTransaction();
        try {
            for (Word word : words) {
                int wordId = insertWord(word, favorite.getId());
                insertResults(wordId, favorite.getId());
                for (Word translation : word.getTranslations()) {
                    int translationId = insertWord(translation, favorite.getId());
                    insertWordTranslation(wordId, translationId);
                    insertResults(translationId, favorite.getId());
                }
            }
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Adds value to the result row's practice count, which pickWordForReview sorts on, clears its
     * error marker, and raises the word's errorCount. The sixth increase marks the word learned. A
     * negative value lowers the count.
     */
    public void recordAnswer(Word word, int value) {
        database.execSQL("UPDATE result set count = count +" + value + " WHERE id =" + word.getResultId());
        database.execSQL("UPDATE result set isError = '0' WHERE id =" + word.getResultId());
        updateErrorCount(word, true);
    }

    /**
     * Adds one result row per LessonType value; the pick methods inner-join on these rows, so a
     * word without them never comes up in a lesson. Each row is also written to the log.
     */
    private void insertResults(int wordId, int favoriteId) {
        for (Lesson.LessonType lessonType : Lesson.LessonType.values()) {
            ContentValues values = new ContentValues();
            values.put("idWord", wordId);
            values.put("idFavorite", favoriteId);
            values.put("type", lessonType.toString());
            database.insert("result", null, values);
            Log.i("MyLog", values.toString());
        }
    }

    /**
     * Stores the word without audio, so new words are always picked up by the next download pass.
     * It returns the new row id cast to int; SQLiteDatabase.insert yields -1 when the row could
     * not be inserted.
     */
    private int insertWord(Word word, int favoriteId) {
        ContentValues values = new ContentValues();
        values.put("name", word.getName());
        values.put("langId", word.getLangId());
        values.put("isPrimary", word.isPrimary());
        values.put("favId", favoriteId);
        values.put("transcription", word.getTranscription());
        values.put("bookmark", word.getBookmark());
        return (int) database.insert("word", null, values);
    }

    /**
     * Returns every favorite with its primary-word count, running one extra count query per
     * favorite.
     */
    public List<Favorite> getFavorites() {
        List<Favorite> favorites = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT id, name, color, image FROM favorite ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Favorite favorite = new Favorite(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            favorite.setWordCount(countPrimaryWords(favorite.getId()));
            favorites.add(favorite);
            cursor.moveToNext();
        }
        cursor.close();
        return favorites;
    }

    /**
     * Returns the favorite with that id. If it does not exist, it creates the default favorite and
     * returns the most recently dated one instead, whose id then differs from the one requested.
     */
    public Favorite getFavorite(int favoriteId) {
        Favorite favorite = null;
        Cursor cursor = database.rawQuery("SELECT id, name, color, image FROM favorite WHERE id=" + favoriteId, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            favorite = new Favorite(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            cursor.moveToNext();
        }
        cursor.close();
        if (favorite == null) {
            insertFavorite(new Favorite(context.getString(R.string.my_favorites), "#0a84bc", "ic_folder_special_white_36dp"));
            favorite = getLastFavorite();
        }
        return favorite;
    }

    /**
     * The newest favorite by date, which insertFavorite, updateFavorite and touchFavorite all set
     * to now. An empty table gets the default favorite, and the recursive call then finds that
     * row.
     */
    public Favorite getLastFavorite() {
        Favorite favorite = null;
        Cursor cursor = database.rawQuery("SELECT id, name, color, image FROM favorite ORDER BY date DESC Limit 1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            favorite = new Favorite(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            cursor.moveToNext();
        }
        cursor.close();
        if (favorite == null) {
            insertFavorite(new Favorite(context.getString(R.string.my_favorites), "#0a84bc", "ic_folder_special_white_36dp"));
            favorite = getLastFavorite();
        }
        return favorite;
    }

    /**
     * Inserts the favorite stamped with the current time, then one enabled lesson for each of the
     * nine listed types, keyed by the new row id. Nothing is returned, so callers read the new
     * favorite back, for example through getLastFavorite.
     */
    public void insertFavorite(Favorite favorite) {
        ContentValues values = new ContentValues();
        values.put("name", favorite.getName());
        values.put("color", favorite.getColor());
        values.put("image", favorite.getImage());
        values.put("date", System.currentTimeMillis());
        int id = (int) database.insert("favorite", null, values);
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_CHOOSE_TRANS, id));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN, id));
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_WRITE_TRANS, id));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_CHOOSE, id));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_WRITE, id));
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_WRITE, id));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_CHOOSE_TRANS, id));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_WRITE_TRANS, id));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_REPEAT, id));
    }

    /**
     * The boolean is stored as 1 or 0; getLessons reads any non-zero value as true.
     */
    private void insertLesson(Lesson lesson) {
        ContentValues values = new ContentValues();
        values.put("type", lesson.getType().toString());
        values.put("isLearn", lesson.isLearn() ? 1 : 0);
        values.put("favoriteId", lesson.getFavoriteId());
        database.insert("lesson", null, values);
    }

    /**
     * Lists the favorite's lessons, skipping types unavailable under the current language
     * settings. LessonType.valueOf throws IllegalArgumentException if a stored type string matches
     * no constant.
     */
    public List<Lesson> getLessons(Favorite favorite) {
        List<Lesson> lessons = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT id, type, isLearn, favoriteId FROM lesson WHERE favoriteId =" + favorite.getId(), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Lesson.LessonType type = Lesson.LessonType.valueOf(cursor.getString(1));
            if (isLessonTypeAvailable(type))
                lessons.add(new Lesson(cursor.getInt(0), type, cursor.getInt(2) != 0, cursor.getInt(3)));
            cursor.moveToNext();
        }
        cursor.close();
        return lessons;
    }

    /**
     * WORD_WRITE, WORD_CHOOSE_TRANS and WORD_WRITE_TRANS are always available. LISTEN,
     * LISTEN_CHOOSE, LISTEN_WRITE and LISTEN_REPEAT need the app's current language enabled.
     * LISTEN_CHOOSE_TRANS and LISTEN_WRITE_TRANS need language id 0 or 1 enabled. Any other type
     * is hidden.
     */
    private boolean isLessonTypeAvailable(Lesson.LessonType lessonType) {
        if (lessonType == Lesson.LessonType.LISTEN_WRITE_TRANS) {
            return DictionaryUtil.isLanguageEnabled(0) || DictionaryUtil.isLanguageEnabled(1);
        } else if (lessonType == Lesson.LessonType.LISTEN_WRITE) {
            return DictionaryUtil.isLanguageEnabled(DictionaryUtil.toLanguageId(AppPreferences.getInstance(context).getLanguage()));
        } else if (lessonType == Lesson.LessonType.WORD_WRITE) {
            return true;
        } else if (lessonType == Lesson.LessonType.LISTEN_REPEAT) {
            return DictionaryUtil.isLanguageEnabled(DictionaryUtil.toLanguageId(AppPreferences.getInstance(context).getLanguage()));
        } else if (lessonType == Lesson.LessonType.LISTEN_CHOOSE) {
            return DictionaryUtil.isLanguageEnabled(DictionaryUtil.toLanguageId(AppPreferences.getInstance(context).getLanguage()));
        } else if (lessonType == Lesson.LessonType.LISTEN_CHOOSE_TRANS) {
            return DictionaryUtil.isLanguageEnabled(0) || DictionaryUtil.isLanguageEnabled(1);
        } else if (lessonType == Lesson.LessonType.WORD_CHOOSE_TRANS) {
            return true;
        } else if (lessonType == Lesson.LessonType.WORD_WRITE_TRANS) {
            return true;
        } else if (lessonType == Lesson.LessonType.LISTEN) {
            return DictionaryUtil.isLanguageEnabled(DictionaryUtil.toLanguageId(AppPreferences.getInstance(context).getLanguage()));
        } else
            return false;
    }

    /**
     * Writes isLearn as the quoted text '1' or '0' into the row with the lesson's id.
     */
    public void updateLessonLearn(Lesson lesson) {
        database.execSQL(String.format("UPDATE lesson set isLearn='%s' where id = %d",
                lesson.isLearn() ? 1 : 0, lesson.getId()));
    }

    /**
     * Removes a favorite and everything tied to it: its lessons, its result rows, the links of its
     * words, then the words. The links go before the words because their subquery finds the
     * favorite's words through word.favId.
     */
    public void deleteFavorite(int id) {
        database.delete("favorite", "id = " + id, null);
        deleteLessons(id);
        deleteResults(id);
        deleteTranslationsOfFavorite(id);
        deleteWordsByFavorite(id);
    }


    private void deleteLessons(int id) {
        database.execSQL("DELETE FROM lesson where favoriteId =" + id);
    }

    private void deleteResults(int id) {
        database.execSQL("DELETE FROM result where idFavorite =" + id);
    }

    private void deleteTranslationsOfFavorite(int id) {
        // Deletes links whose primary side is a word of this favorite.
        database.execSQL("DELETE FROM word_translation where idWord IN(SELECT id from word where favId =" + id + ")");
    }

    private void deleteWordsByFavorite(int id) {
        database.execSQL("DELETE FROM word where favId =" + id);
    }

    /**
     * Removes the translation words of a primary word, then its links; the order matters because
     * the first statement finds the translations through those links.
     */
    private void deleteWordWithTranslations(int id) {
        database.execSQL("DELETE FROM word where id IN( SELECT idTranslation from word_translation where idWord =" + id + " )");
        database.execSQL("DELETE FROM word_translation where idWord =" + id);
    }

    /**
     * Counts only primary words, so translations do not inflate a favorite's word count.
     */
    private int countPrimaryWords(int id) {
        int count = 0;
        Cursor cursor = database.rawQuery("SELECT count(id) FROM word where favId =" + id + " AND isPrimary = 1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Deletes each entry with its own statement, without a transaction.
     */
    public void deleteHistoryItems(List<HistoryItem> historyItems) {
        for (HistoryItem historyItem : historyItems) {
            database.delete("history", "id = " + historyItem.getId(), null);
        }
    }

    /**
     * Also refreshes date, which makes the edited favorite the one getLastFavorite returns.
     */
    public void updateFavorite(Favorite favorite) {
        ContentValues values = new ContentValues();
        values.put("name", favorite.getName());
        values.put("color", favorite.getColor());
        values.put("image", favorite.getImage());
        values.put("date", System.currentTimeMillis());
        database.update("favorite", values, "id =" + favorite.getId(), null);
    }

    /**
     * Only refreshes date, making this favorite the target that getLastFavorite, and so
     * addWordsToLastFavorite and addPendingWord, use.
     */
    public void touchFavorite(Favorite fave) {
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        database.update("favorite", values, "id =" + fave.getId(), null);
    }

    /**
     * Moves each word, its result rows, and the translations linked from it with their result
     * rows, to the target favorite in one transaction. If a listed word is a translation, its
     * primary word stays where it is.
     */
    public void moveWordsToFavorite(List<Word> words, Favorite target) {
        database.beginTransaction();
        try {
            for (Word word : words) {
                ContentValues values = new ContentValues();
                values.put("favId", target.getId());
                database.update("word", values, "id =" + word.getId(), null);
                ContentValues r = new ContentValues();
                r.put("idFavorite", target.getId());
                database.update("result", r, "idWord =" + word.getId(), null);

                // Translations are found through word_translation rows where the moved word is
                // idWord, so they follow their primary word.
                database.execSQL("UPDATE result set idFavorite=" + target.getId() + " WHERE idWord IN(SELECT idTranslation from word_translation WHERE idWord=" + word.getId() + ")");
                database.execSQL("UPDATE word set favId=" + target.getId() + " WHERE id IN(SELECT idTranslation from word_translation WHERE idWord=" + word.getId() + ")");
            }
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Deletes words one at a time through deleteWord, without an enclosing transaction.
     */
    public void deleteWords(List<Word> words) {
        for (Word word : words) {
            deleteWord(word);
        }
    }

    /**
     * Adds one more translation to an existing primary word, with result rows; primaryWordId must
     * be the id of a stored word.
     */
    public void addTranslatedWord(Word word, int primaryWordId, int favoriteId) {
        int translationId = insertWord(word, favoriteId);
        insertWordTranslation(primaryWordId, translationId);
        insertResults(translationId, favoriteId);
    }

    /**
     * Direction matters: idWord is the primary word and idTranslation the translation, as
     * getTranslations and findWordsByTranslation read them.
     */
    private void insertWordTranslation(int wordId, int translationId) {
        ContentValues values = new ContentValues();
        values.put("idWord", wordId);
        values.put("idTranslation", translationId);
        database.insert("word_translation", null, values);
    }

    /**
     * Returns at once; the inserts run on a new thread, so synchronized guards only the thread
     * start. Each word is forced primary and saved with its translations in its own transaction,
     * then an audio pass begins. The caller must not change the list or the words while the thread
     * runs.
     */
    public synchronized void addWordsToFavorite(final List<Word> words, final Favorite favorite) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Word word : words) {
                    try {
                        database.beginTransaction();
                        word.setPrimary(true);
                        int wordId = insertWord(word, favorite.getId());
                        insertResults(wordId, favorite.getId());
                        for (Word translation : word.getTranslations()) {
                            int translationId = insertWord(translation, favorite.getId());
                            insertWordTranslation(wordId, translationId);
                            insertResults(translationId, favorite.getId());
                        }
                    } finally {
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                }
                downloadMissingAudio();
            }
        }).start();
    }

    /**
     * On a new thread, saves the primary word from the first item, which must be a WordSelection
     * holding the favorite. Every later item must be a Word, and only the selected ones are stored
     * as its translations. An empty list makes get(0) throw on that thread.
     */
    public synchronized void saveSelection(final List<ListItem> items) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WordSelection selection = (WordSelection) items.get(0);
                Favorite favorite = selection.getFavorite();
                Word word = selection.getWord();
                // The primary word and its result rows are inserted before the transaction starts,
                // so they are written even if the translation loop fails.
                int wordId = insertWord(word, favorite.getId());
                insertResults(wordId, favorite.getId());

                database.beginTransaction();
                try {
                    for (int i = 1; i < items.size(); i++) {
                        Word wTranslation = ((Word) items.get(i));
                        if (wTranslation.isSelected()) {
                            int translationId = insertWord(wTranslation, favorite.getId());
                            insertWordTranslation(wordId, translationId);
                            insertResults(translationId, favorite.getId());
                        }
                    }
                } finally {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                downloadMissingAudio();
            }
        }).start();
    }

    /**
     * Runs on the calling thread: for each pair, the first word becomes a primary word and the
     * second its linked translation, all in one transaction; an audio pass follows.
     */
    public synchronized void addWordPairs(List<WordPair> pairs, Favorite favorite) {
        database.beginTransaction();
        try {
            for (WordPair pair : pairs) {
                pair.getFirst().setPrimary(true);
                int wordId = insertWord(pair.getFirst(), favorite.getId());
                insertResults(wordId, favorite.getId());
                int translationId = insertWord(pair.getSecond(), favorite.getId());
                insertWordTranslation(wordId, translationId);
                insertResults(translationId, favorite.getId());
            }
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        downloadMissingAudio();
    }

    /**
     * Deletes the word row, its translation words with their links, and the word's own result
     * rows.
     */
    public void deleteWord(Word word) {
        database.delete("word", "id = " + word.getId(), null);
        deleteWordWithTranslations(word.getId());
        deleteResultsByWord(word.getId());
    }

    private void deleteResultsByWord(int wordId) {
        database.execSQL("DELETE FROM result where idWord =" + wordId);
    }

    /**
     * Waits in 100 ms steps while an audio pass runs, stopping early if interrupted. It then sets
     * loading so no new pass starts, and closes the connection. Only reset() brings back an
     * instance whose flag is clear.
     */
    public void close() {
        while (loading) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exc) {
                exc.printStackTrace();
                break;
            }
        }
        loading = true;
        database.close();
    }

    /**
     * Counts primary words across all favorites and needs more than 10: 10 gives false, 11 gives
     * true.
     */
    public boolean hasEnoughWords() {
        Cursor cursor = database.rawQuery("SELECT count(id) from word where isPrimary = 1", null);
        cursor.moveToFirst();
        int count = 0;
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count > 10;
    }

    /**
     * Synchronized, so setting the flag is atomic with its check and concurrent callers start at
     * most one pass. The query runs on the caller's thread, the downloads on a new one. A null
     * download leaves the word without audio for the next pass. Any exception ends the pass early
     * and clears the flag.
     */
    private synchronized void downloadMissingAudio() {
        if (!loading) {
            loading = true;
            final List<Word> words = findWordsWithoutAudio();
            // With nothing to fetch, the flag is cleared immediately so later calls can start a
            // pass.
            if (words.size() > 0) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        loading = true;
                        for (Word word : words) {
                            try {
                                // The language code is derived from the word's langId; the name is
                                // the text whose audio is fetched.
                                byte[] contents = AudioDownloader.download(DictionaryUtil.getLanguageCode(word.getLangId()), word.getName());
                                if (contents != null) {
                                    word.setAudio(contents);
                                    updateWordAudio(word);
                                }
                            } catch (Exception exc) {
                                loading = false;
                                exc.printStackTrace();
                                return;
                            }
                        }
                        loading = false;
                    }
                };
                thread.start();
            } else {
                loading = false;
            }
        }
    }

    /**
     * True when no word of the favorite, within the enabled language rule used by
     * findWordsWithoutAudio, still lacks audio. When no language qualifies, it returns true
     * without querying.
     */
    public boolean isAudioDownloaded(int favoriteId) {
        String strCount = "";
        if (DictionaryUtil.isAllLanguages())
            strCount = "SELECT count(*) from word where favId = " + favoriteId + " AND audio IS NULL";
        else if (DictionaryUtil.isLanguageEnabled(0))
            strCount = "SELECT count(*) from word where favId = " + favoriteId + " AND langId = 0 AND audio IS NULL";
        else if (DictionaryUtil.isLanguageEnabled(1))
            strCount = "SELECT count(*) from word where favId = " + favoriteId + " AND langId = 1 AND audio IS NULL";
        else
            return true;
        Cursor cursor = database.rawQuery(strCount, null);
        cursor.moveToFirst();
        int count = 0;
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count == 0;
    }

    /**
     * Counts the favorite's words that have audio, within the same language rule. With fewer than
     * two, it shows a non-cancelable warning dialog and returns false. When no language qualifies
     * the count stays 0, so the warning always shows.
     */
    public boolean ensureAudioOrWarn(int favoriteId, final String color) {
        String strCount = "SELECT count(*) from word where favId = " + favoriteId + " AND audio IS NOT NULL";
        if (!DictionaryUtil.isAllLanguages())
            if (DictionaryUtil.isLanguageEnabled(0))
                strCount = "SELECT count(*) from word where favId = " + favoriteId + " AND langId = 0 AND audio IS NOT NULL";
            else if (DictionaryUtil.isLanguageEnabled(1))
                strCount = "SELECT count(*) from word where favId = " + favoriteId + " AND langId = 1 AND audio IS NOT NULL";
            else
                strCount = "";
        int size = 0;
        if (strCount.length() > 0) {
            Cursor cursor = database.rawQuery(strCount, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                size = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        if (size < 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.attention);
            builder.setMessage(context.getString(R.string.audio_not_downloaded_message));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                // OK button
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(color));
                }
            });
            alertDialog.show();
            return false;
        }
        return true;
    }

    /**
     * On a new thread, makes the pending word's inner word a primary word of the newest favorite,
     * reusing an existing primary with the same lowercased name. The pending word itself is then
     * added as a linked translation with result rows, followed by an audio pass.
     */
    public void addPendingWord(final PendingWord word) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                word.getWord().setPrimary(true);
                Favorite lastFavorite = getLastFavorite();
                int wordId = findPrimaryWordId(word.getWord(), lastFavorite.getId());
                if (wordId == -1) {
                    wordId = insertWord(word.getWord(), lastFavorite.getId());
                    insertResults(wordId, lastFavorite.getId());
                }
                database.beginTransaction();
                try {
                    // insertWord does not write the id passed to this Word, so the translation
                    // always gets a new row id.
                    int translationId = insertWord(new Word(word.getId(), word.getName(), word.getLangId()), lastFavorite.getId());
                    insertWordTranslation(wordId, translationId);
                    insertResults(translationId, lastFavorite.getId());
                } finally {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                downloadMissingAudio();
            }
        }).start();
    }

    /**
     * Finds a primary word in the favorite whose stored name equals the lowercased, escaped name,
     * returning its id or -1 when there is none.
     */
    private int findPrimaryWordId(Word word, int favoriteId) {
        Cursor cursor = database.rawQuery(
                "SELECT id FROM word " +
                        "WHERE favId =" + favoriteId + " AND isPrimary = 1 " +
                        "AND name ='" + DictionaryUtil.escape(word.getName().toLowerCase()) + "' " +
                        "LIMIT 1",
                null);
        cursor.moveToFirst();
        int id = -1;
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return id;
    }

    /**
     * Looks up the first word in any favorite whose name equals the lowercased, escaped name;
     * returns null when there is none.
     */
    public Word findWordByName(String name) {
        Word word = null;
        Cursor cursor = database.rawQuery("SELECT id, name, favId FROM word WHERE name ='"
                + DictionaryUtil.escape(name.toLowerCase()) + "' LIMIT 1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
            cursor.moveToNext();
        }
        cursor.close();
        return word;
    }

    /**
     * The condition matches every row with an id above -1.
     */
    public void clearHistory() {
        database.delete("history", "id >-1", null);
    }

    /**
     * The new instance opens its own connection with loading cleared, so after close() a later
     * getInstance can start audio passes again.
     */
    public void reset() {
        instance = new WordStore(context);
    }

    /**
     * Fills in the audio blob, which list queries never select, and leaves audio unchanged when no
     * row has this id.
     */
    public Word loadAudio(Word word) {
        Cursor cursor = database.rawQuery("SELECT audio FROM word WHERE id =" + word.getId(), null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            word.setAudio(cursor.getBlob(0));
        }
        cursor.close();
        return word;
    }

    /**
     * Builds four options in the word's language. The pool holds up to 25 random words of the
     * favorite, topped up from DictionaryDatabase. With more than 20 in the pool, the result is
     * the word itself plus three others with distinct names that differ from the word's name.
     * Otherwise the whole pool is returned unfiltered.
     */
    public List<Word> getRandomWords(Word word, int favoriteId) {
        List<Word> words = new ArrayList<>();
        String strCount = "SELECT id, name, langId, bookmark from word where langId = "+word.getLangId()+" AND favId="+favoriteId +"  ORDER BY RANDOM() LIMIT 25";
        Cursor cursor = database.rawQuery(strCount, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Word w = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
            words.add(w);
            cursor.moveToNext();
        }
        cursor.close();
        if (words.size() < 25) {
            words.addAll(DictionaryDatabase.getInstance(context).getWords(word.getLangId(), 25 - words.size()));
        }
        if (words.size() > 20) {
            List<Word> filtered = new ArrayList<>();
            Random random = new Random();
            // i advances even when a candidate is rejected, so the word's final position can be
            // lower than right. Example: right 2, i=0 accepted, i=1 rejected, i=2 adds the word at
            // index 1.
            int right = random.nextInt(4);
            int i = 0;
            while (true) {
                if (i == right) {
                    filtered.add(word);
                } else {
                    // Candidates are drawn with replacement, so rejected duplicates just cost
                    // another iteration.
                    Word r = words.get(random.nextInt(words.size()));
                    boolean exists = false;
                    for (Word f : filtered) {
                        if (f.matchesName(r.getName()))
                            exists = true;
                    }
                    if (!exists && !r.getName().equals(word.getName()))
                        filtered.add(r);
                }
                if (filtered.size() == 4)
                    return filtered;
                i++;
            }
        }
        return words;
    }

    /**
     * Builds four options in the language id that DictionaryUtil.toLanguageId derives from the
     * word's langId, using the same pool and top-up rules as getRandomWords. The correct option is
     * one of the word's translations picked at random.
     */
    public List<Word> getChoiceWords(Word word, int favoriteId) {
        List<Word> words = new ArrayList<>();
        String strCount = "SELECT id, name, langId, bookmark from word where langId = "+DictionaryUtil.toLanguageId(word.getLangId())+
        " AND favId="+favoriteId +" ORDER BY RANDOM() LIMIT 25";
        Cursor cursor = database.rawQuery(strCount, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Word w = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
            words.add(w);
            cursor.moveToNext();
        }
        cursor.close();
        if (words.size() < 25) {
            words.addAll(DictionaryDatabase.getInstance(context).getWords(DictionaryUtil.toLanguageId(word.getLangId()), 25 - words.size()));
        }
        if (words.size() > 20) {
            List<Word> filtered = new ArrayList<>();
            Random random = new Random();
            int right = random.nextInt(4);
            int i = 0;
            while (true) {
                if (i == right) {
                    // The right option is any one of the word's translations. The word must have
                    // at least one translation, since nextInt rejects a bound of zero.
                    int randomTranslation = random.nextInt(word.getTranslations().size());
                    filtered.add(word.getTranslations().get(randomTranslation));
                } else {
                    Word r = words.get(random.nextInt(words.size()));
                    boolean exists = false;
                    for (Word f : filtered) {
                        if (f.matchesName(r.getName()))
                            exists = true;
                    }
                    // A candidate whose name is any of the word's translations is rejected, so
                    // exactly one option can be correct.
                    if (word.hasTranslation(r.getName()))
                        exists = true;
                    if (!exists)
                        filtered.add(r);
                }
                if (filtered.size() == 4)
                    return filtered;
                i++;
            }
        }
        return words;
    }
}
