/*
 * Holds one word of a language with its learning data and, for a primary word, its translations as
 * Word objects. The selected flag is shared state: WordListAdapter uses it to mark rows and
 * AddFavActivity uses it to mark which translations are checked. hasTranslation and getTranslation
 * loop over translations, so setTranslations must have been called with a list first.
 */
package app.model;

import app.adapter.ListItem;

import java.util.List;

/**
 * A word of one language in a favorite; a primary word carries its translations.
 */
public class Word implements ListItem {
    private int id;
    private String name;
    private int langId;
    private String bookmark;
    /**
     * Starts as an empty string, unlike bookmark and audio, which start as null.
     */
    private String transcription = "";
    private byte[] audio;
    private int errorCount;
    private int resultId;
    private boolean primary;
    private boolean selected;
    private List<Word> translations;

    public Word(int id, String name, int langId) {
        // Creates a word with no bookmark.
        this(id, name, langId, null);
    }

    public Word(int id, String name, int langId, String bookmark) {
        this.id = id;
        this.name = name;
        this.langId = langId;
        this.bookmark = bookmark;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLangId() {
        return langId;
    }

    public String getBookmark() {
        return bookmark;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public String getTranscription() {
        return transcription;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public byte[] getAudio() {
        return audio;
    }

    public void setAudio(byte[] audio) {
        this.audio = audio;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getResultId() {
        return resultId;
    }

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Word> getTranslations() {
        return translations;
    }

    public void setTranslations(List<Word> translations) {
        this.translations = translations;
    }

    /**
     * Ignores case, so "Dog" matches "dog"; a null argument gives false.
     */
    public boolean matchesName(String other) {
        return name.equalsIgnoreCase(other);
    }

    /**
     * True if any translation has the given name regardless of case; false for an empty list.
     */
    public boolean hasTranslation(String other) {
        for (Word translation : translations) {
            if (translation.matchesName(other))
                return true;
        }
        return false;
    }

    /**
     * The translations' names joined by commas, as one line of text.
     */
    public String getTranslation() {
        // For translations "dog" and "hound" this builds "dog, hound"; the separator goes before
        // every name but the first, and an empty list gives an empty string.
        StringBuilder text = new StringBuilder();
        for (Word translation : translations) {
            if (text.length() > 0)
                text.append(", ");
            text.append(translation.getName());
        }
        return text.toString();
    }
}
