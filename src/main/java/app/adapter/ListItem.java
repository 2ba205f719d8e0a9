package app.adapter;

/**
 * A row of the add-word list: the WordSelection first, then the translations.
 */
public interface ListItem {
}
