package app.db;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.Word;

/**
 * The bundled dictionary: the asset dictionary.tsv holds one line a word pair, the word of
 * language 0, a tab, the word of language 1.
 */
public class DictionaryDatabase {
    private static DictionaryDatabase instance;

    private final List<List<String>> words = new ArrayList<>();

    private DictionaryDatabase(Context context) {
        words.add(new ArrayList<String>());
        words.add(new ArrayList<String>());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("dictionary.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines with exactly two tab-separated fields count. "a\tb\tc" is skipped,
                // and so is "a\t", since split drops the trailing empty field.
                String[] pair = line.split("\t");
                if (pair.length == 2) {
                    // Both lists grow together, so index i holds one pair across languages 0 and
                    // 1.
                    words.get(0).add(pair[0]);
                    words.get(1).add(pair[1]);
                }
            }
        } catch (IOException e) {
            // On a read error the words read so far are kept, and both lists may be empty.
            e.printStackTrace();
        }
    }

    public static synchronized DictionaryDatabase getInstance(Context context) {
        if (instance == null)
            instance = new DictionaryDatabase(context);
        return instance;
    }

    /**
     * Up to count words of the language, in random order.
     */
    public List<Word> getWords(int langId, int count) {
        // The copy is shuffled, so the shared list keeps its file order. langId must be 0 or 1.
        List<String> names = new ArrayList<>(words.get(langId));
        Collections.shuffle(names);
        List<Word> result = new ArrayList<>();
        // count must not be negative; a count above the total returns every word.
        for (String name : names.subList(0, Math.min(count, names.size()))) {
            // Id -1 means the word is not stored yet.
            result.add(new Word(-1, name, langId));
        }
        return result;
    }

    /**
     * The language's words that start with the prefix, ignoring case; none for an empty prefix.
     */
    public List<String> getWordsStartingWith(int langId, String prefix) {
        List<String> result = new ArrayList<>();
        // prefix must not be null; surrounding spaces are trimmed off.
        String start = prefix.trim().toLowerCase();
        if (start.isEmpty())
            return result;
        for (String name : words.get(langId)) {
            if (name.toLowerCase().startsWith(start))
                result.add(name);
        }
        return result;
    }
}
