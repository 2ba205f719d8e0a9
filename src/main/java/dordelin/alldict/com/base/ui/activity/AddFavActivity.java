/*
 * Builds a new word entry from user input and saves it with its translations into a favorite. The
 * favorite arrives through the intent and sets the theme; the word field suggests dictionary words
 * while typing, and each translation typed in joins a checkable list, checked from the start. The
 * favorite and bookmark can be changed through dialogs, which call back setFavorite and setColor.
 * Saving passes a WordSelection head followed by the pending translations to WordStore and
 * finishes with RESULT_OK.
 */
package dordelin.alldict.com.base.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.prodict.csenf.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ListItem;
import app.adapter.WordDropdownAdapter;
import app.adapter.WordSelection;
import app.db.DictionaryDatabase;
import app.db.WordStore;
import app.dialog.ColorChooseDialog;
import app.dialog.MapChooseDialog;
import app.dialog.WordActionMenu;
import app.model.ColorTheme;
import app.model.Favorite;
import app.model.PendingWord;
import app.model.Word;
import dordelin.alldict.com.base.util.DictionaryUtil;

/**
 * Adds a word with its translations to a favorite. The word is in the translator's source
 * language, the translations in the other; unchecked translations are not saved.
 */
public class AddFavActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The target list; setFavorite replaces it when another one is chosen.
     */
    private Favorite favorite;
    private String color;
    /**
     * Index of the source language from DictionaryUtil; translations get
     * DictionaryUtil.toLanguageId of it instead.
     */
    private int language;
    private AutoCompleteTextView wordField;
    private EditText translationField;
    /**
     * Backs the translation list view; each entry's selected flag is its checkbox state.
     */
    private final List<PendingWord> translations = new ArrayList<>();
    private ArrayAdapter<PendingWord> translationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing id extra gives -1, the same id an unsaved favorite has.
        favorite = new Favorite(getIntent().getIntExtra("id", -1), getIntent().getStringExtra("name"),
                getIntent().getStringExtra("color"), getIntent().getStringExtra("image"));
        // The theme must be set before super.onCreate and setContentView, or the layout is
        // inflated with the default theme.
        setTheme(ColorTheme.findByPrimary(favorite.getColor()).getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fav);
        language = DictionaryUtil.getInstance(this).getLanguageIndex();
        wordField = findViewById(R.id.actvAddWord);
        translationField = findViewById(R.id.etAddTranslation);
        final WordDropdownAdapter suggestions = new WordDropdownAdapter(this, new ArrayList<String>());
        wordField.setAdapter(suggestions);
        wordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and rescans the dictionary; a blank field yields no
                // suggestions.
                suggestions.setItems(DictionaryDatabase.getInstance(AddFavActivity.this).getWordsStartingWith(language, s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView list = findViewById(R.id.lvAddTranslations);
        translationAdapter = new ArrayAdapter<PendingWord>(this, android.R.layout.simple_list_item_multiple_choice, translations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The multiple-choice row is a CheckedTextView; its text and check are set from
                // the list, so the row shows the name rather than ArrayAdapter's toString text.
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                row.setText(translations.get(position).getName());
                row.setChecked(translations.get(position).isSelected());
                return row;
            }
        };
        list.setAdapter(translationAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the flag and redraws the list, since the check is drawn from the flag and
                // not from the ListView's own choice state.
                translations.get(position).setSelected(!translations.get(position).isSelected());
                translationAdapter.notifyDataSetChanged();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new WordActionMenu(AddFavActivity.this, translations.get(position), false);
                return true;
            }
        });
        for (int id : new int[]{R.id.btnAddTranslation, R.id.btnAddFavorite, R.id.btnAddColor, R.id.btnAddSave})
            findViewById(id).setOnClickListener(this);
        // Makes the button and swatch show the starting state; the bookmark starts as none.
        setFavorite(favorite);
        setColor(null);
    }

    @Override
    public void onClick(View view) {
        String word = wordField.getText().toString().trim();
        if (view.getId() == R.id.btnAddTranslation) {
            String translation = translationField.getText().toString().trim();
            // Both fields must hold text after trimming, otherwise a message is shown and nothing
            // is added.
            if (word.isEmpty() || translation.isEmpty()) {
                DictionaryUtil.getInstance(this).showMessage(getString(R.string.fill_in_word));
                return;
            }
            // The pending translation keeps a new Word built from the current text, so a
            // translation added before the word is edited still refers to the earlier text.
            PendingWord pending = new PendingWord(new Word(-1, word, language), translation, DictionaryUtil.toLanguageId(language));
            pending.setSelected(true);
            translations.add(pending);
            translationAdapter.notifyDataSetChanged();
            // Only the translation field is cleared, so several translations can be added for the
            // same word.
            translationField.setText("");
        } else if (view.getId() == R.id.btnAddFavorite) {
            new MapChooseDialog().show(getFragmentManager(), "maps");
        } else if (view.getId() == R.id.btnAddColor) {
            new ColorChooseDialog().show(getFragmentManager(), "colors");
        } else if (view.getId() == R.id.btnAddSave) {
            boolean checked = false;
            // Uses a non-short-circuit OR over every entry, ending true if any translation is
            // checked.
            for (PendingWord translation : translations)
                checked |= translation.isSelected();
            // Saving needs a word and at least one checked translation.
            if (word.isEmpty() || !checked) {
                DictionaryUtil.getInstance(this).showMessage(getString(R.string.fill_in_word));
                return;
            }
            Word primary = new Word(-1, word, language, color);
            primary.setPrimary(true);
            List<ListItem> items = new ArrayList<>();
            items.add(new WordSelection(favorite, primary));
            // Every pending translation is passed, checked or not; their selected flags travel
            // with them to saveSelection.
            items.addAll(translations);
            WordStore.getInstance(this).saveSelection(items);
            setResult(RESULT_OK);
            finish();
        }
    }

    public void setFavorite(Favorite favorite) {
        this.favorite = favorite;
        ((Button) findViewById(R.id.btnAddFavorite)).setText(favorite.getName());
    }

    /**
     * The word's bookmark; null for none.
     */
    public void setColor(String color) {
        this.color = color;
        // A null colour clears the swatch to transparent; any other value must parse with
        // Color.parseColor.
        findViewById(R.id.vAddColor).setBackgroundColor(color == null ? Color.TRANSPARENT : Color.parseColor(color));
    }
}
