package app.model;

/**
 * A looked-up word with how often it was looked up.
 */
public class HistoryItem {
    private int id;
    private String name;
    private int langId;
    private int count;

    /**
     * count is how many times the word was looked up; no field changes after construction.
     */
    public HistoryItem(int id, String name, int langId, int count) {
        this.id = id;
        this.name = name;
        this.langId = langId;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
