package app.adapter;

import app.model.Favorite;
import app.model.Word;

/**
 * The head of a selection to save: the word and the favorite it goes to.
 */
public class WordSelection implements ListItem {
    private Favorite favorite;
    private Word word;

    /**
     * AddFavActivity puts this first in the list it saves, followed by the translations.
     */
    public WordSelection(Favorite favorite, Word word) {
        this.favorite = favorite;
        this.word = word;
    }

    public Favorite getFavorite() {
        return favorite;
    }

    public Word getWord() {
        return word;
    }
}
