/*
 * Pairs a word with one translation as two Word objects, first and second, fixed when constructed.
 */
package app.model;

/**
 * A word and its one translation.
 */
public class WordPair {
    private Word first;
    private Word second;

    public WordPair(Word first, Word second) {
        this.first = first;
        this.second = second;
    }

    public Word getFirst() {
        return first;
    }

    public Word getSecond() {
        return second;
    }
}
