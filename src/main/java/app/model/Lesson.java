/*
 * Pairs one LessonType with a favorite's id and a learn flag; the constructor without an id gives
 * -1, for a lesson not stored yet.
 */
package app.model;

/**
 * One exercise type of a favorite, with its "learn" switch.
 */
public class Lesson {
    private int id;
    private LessonType type;
    private boolean learn;
    private int favoriteId;

    /**
     * The argument order differs from the four-argument constructor: learn comes before type here.
     */
    public Lesson(boolean learn, LessonType type, int favoriteId) {
        this(-1, type, learn, favoriteId);
    }

    public Lesson(int id, LessonType type, boolean learn, int favoriteId) {
        this.id = id;
        this.type = type;
        this.learn = learn;
        this.favoriteId = favoriteId;
    }

    public int getId() {
        return id;
    }

    public LessonType getType() {
        return type;
    }

    public boolean isLearn() {
        return learn;
    }

    public void setLearn(boolean learn) {
        this.learn = learn;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    /**
     * Ordinals index the lesson_names array in LessonPagerAdapter, so reordering or inserting
     * constants changes which title each lesson shows.
     */
    public enum LessonType {
        WORD_CHOOSE_TRANS,
        LISTEN,
        WORD_WRITE_TRANS,
        LISTEN_CHOOSE,
        LISTEN_WRITE,
        WORD_WRITE,
        LISTEN_CHOOSE_TRANS,
        LISTEN_WRITE_TRANS,
        LISTEN_REPEAT
    }
}
