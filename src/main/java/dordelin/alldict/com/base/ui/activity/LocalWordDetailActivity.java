package dordelin.alldict.com.base.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prodict.csenf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.WordStore;
import app.dialog.ColorChooseDialog;
import app.dialog.MapChooseDialog;
import app.dialog.WordActionMenu;
import app.model.ColorTheme;
import app.model.PendingWord;
import app.model.Word;
import app.model.Favorite;
import dordelin.alldict.com.base.util.DictionaryUtil;

/**
 * A stored word (extra "wordId") of a favorite: its transcription, translations and colour, and
 * copy or move to another favorite.
 */
public class LocalWordDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private Word word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ColorTheme.findByPrimary(getIntent().getStringExtra("color")).getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);
        word = WordStore.getInstance(this).getWord(getIntent().getIntExtra("wordId", -1));
        setTitle(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tvDetailName)).setText(word.getName());
        ((TextView) findViewById(R.id.tvDetailTranscription)).setText(word.getTranscription());
        List<String> names = new ArrayList<>();
        for (Word translation : word.getTranslations())
            names.add(translation.getName());
        ListView list = findViewById(R.id.lvDetailTranslations);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Word translation = word.getTranslations().get(position);
                new WordActionMenu(LocalWordDetailActivity.this, new PendingWord(word, translation.getName(), translation.getLangId()), true);
                return true;
            }
        });
        for (int id : new int[]{R.id.btnDetailColor, R.id.btnDetailCopy, R.id.btnDetailMove})
            findViewById(id).setOnClickListener(this);
        showColor();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDetailColor) {
            new ColorChooseDialog().show(getFragmentManager(), "colors");
        } else {
            MapChooseDialog dialog = new MapChooseDialog();
            dialog.setMode(view.getId() == R.id.btnDetailCopy ? MapChooseDialog.TransferMode.COPY : MapChooseDialog.TransferMode.MOVE);
            dialog.show(getFragmentManager(), "maps");
        }
    }

    private void showColor() {
        findViewById(R.id.vDetailColor).setBackgroundColor(word.getBookmark() == null ? Color.TRANSPARENT : Color.parseColor(word.getBookmark()));
    }

    /**
     * The word's bookmark; null removes it.
     */
    public void setColor(String color) {
        word.setBookmark(color);
        WordStore.getInstance(this).updateBookmark(word);
        showColor();
        setResult(RESULT_OK);
    }

    public void copyToFavorite(Favorite favorite) {
        WordStore.getInstance(this).addWordsToFavorite(Arrays.asList(word), favorite);
        DictionaryUtil.getInstance(this).showMessage(getString(R.string.added));
    }

    public void moveToFavorite(Favorite favorite) {
        WordStore.getInstance(this).moveWordsToFavorite(Arrays.asList(word), favorite);
        setResult(RESULT_OK);
        finish();
    }
}
