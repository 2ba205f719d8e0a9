package app.model;

/**
 * A translation not stored yet, together with the word it translates.
 */
public class PendingWord extends Word {
    private Word word;

    /**
     * Id -1 means the translation is not stored yet; word is the word it translates.
     */
    public PendingWord(Word word, String name, int langId) {
        super(-1, name, langId);
        this.word = word;
    }

    public Word getWord() {
        return word;
    }
}
