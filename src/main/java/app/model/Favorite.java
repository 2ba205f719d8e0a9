/*
 * Holds a word list's id, name, colour and picture; the three-argument constructor gives id -1,
 * for a list not stored yet.
 */
package app.model;

/**
 * A named word list with a colour and a picture.
 */
public class Favorite {
    private int id;
    private String name;
    private String color;
    private String image;
    /**
     * Neither constructor sets it, so it is 0 until setWordCount is called.
     */
    private int wordCount;

    public Favorite(String name, String color, String image) {
        this(-1, name, color, image);
    }

    public Favorite(int id, String name, String color, String image) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }
}
