package app.model;

/**
 * An entry of the sort or filter spinner: its title, its kind, and whether it shows an arrow and
 * which way it points.
 */
public class SortOption {
    private String name;
    private OptionKind kind;
    private boolean down;
    private boolean arrow;

    /**
     * down and arrow are independent of kind. FilterAdapter shows an arrow only when arrow is
     * true, and down picks its direction.
     */
    public SortOption(String name, OptionKind kind, boolean down, boolean arrow) {
        this.name = name;
        this.kind = kind;
        this.down = down;
        this.arrow = arrow;
    }

    public String getName() {
        return name;
    }

    public OptionKind getKind() {
        return kind;
    }

    public boolean isDown() {
        return down;
    }

    public boolean hasArrow() {
        return arrow;
    }

    public enum OptionKind {
        NAME_UP,
        NAME_DOWN,
        DATE_UP,
        DATE_DOWN,
        RANDOM,
        LABEL,
        POPULARITY_DOWN,
        ALL,
        LEARN,
        LEARNED,
        ERRORS
    }
}
