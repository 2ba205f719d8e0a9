package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prodict.csenf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.db.WordStore;
import app.model.ColorTheme;
import app.model.Favorite;
import app.model.Lesson;
import app.model.Word;
import dordelin.alldict.com.base.util.AudioUtil;
import dordelin.alldict.com.base.util.DictionaryUtil;
import dordelin.alldict.com.base.util.ExerciseUtils;

/**
 * Drills a favorite's words over its enabled lessons, ten exercises, then ends with RESULT_OK.
 * Choosing lessons offer four options, writing lessons take typed text; "_TRANS" lessons ask for
 * a translation, the others for the word itself, shown by its translation or, in listening
 * lessons, only played. Every other pick goes to the words last answered wrong.
 */
public class LearnActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int EXERCISES = 10;
    private static final int[] OPTIONS = {R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4};

    private final Random random = new Random();
    private WordStore store;
    private Favorite favorite;
    private final List<Lesson.LessonType> types = new ArrayList<>();
    private Lesson.LessonType type;
    private Word word;
    private int step;
    private TextView prompt;
    private EditText answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        favorite = new Favorite(getIntent().getIntExtra("id", -1), getIntent().getStringExtra("name"),
                getIntent().getStringExtra("color"), getIntent().getStringExtra("image"));
        setTheme(ColorTheme.findByPrimary(favorite.getColor()).getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        setTitle(favorite.getName());
        store = WordStore.getInstance(this);
        for (Lesson lesson : store.getLessons(favorite)) {
            if (lesson.isLearn())
                types.add(lesson.getType());
        }
        prompt = findViewById(R.id.tvLearnPrompt);
        answer = findViewById(R.id.etLearnAnswer);
        findViewById(R.id.btnLearnCheck).setOnClickListener(this);
        for (int id : OPTIONS)
            findViewById(id).setOnClickListener(this);
        next();
    }

    private void next() {
        if (types.isEmpty() || step == EXERCISES) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        type = types.get(random.nextInt(types.size()));
        int last = word == null ? -1 : word.getId();
        word = step % 2 == 0 ? store.pickErrorWord(type, favorite.getId(), false, last)
                : store.pickWordForReview(type, favorite.getId(), false, last);
        step++;
        if (word == null) {
            next();
            return;
        }
        boolean translation = type.name().endsWith("_TRANS");
        boolean choose = type.name().contains("CHOOSE") || type == Lesson.LessonType.LISTEN;
        if (ExerciseUtils.needsAudio(type)) {
            prompt.setText(R.string.listen_prompt);
            AudioUtil.getInstance(this).play(word);
        } else {
            prompt.setText(translation ? word.getName() : word.getTranslation());
        }
        List<Word> options = new ArrayList<>();
        if (choose)
            options = translation ? store.getChoiceWords(word, favorite.getId()) : store.getRandomWords(word, favorite.getId());
        for (int i = 0; i < OPTIONS.length; i++) {
            Button option = findViewById(OPTIONS[i]);
            option.setVisibility(choose ? View.VISIBLE : View.GONE);
            option.setText(i < options.size() ? options.get(i).getName() : "");
        }
        answer.setText("");
        answer.setVisibility(choose ? View.GONE : View.VISIBLE);
        findViewById(R.id.btnLearnCheck).setVisibility(choose ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        String text = (view instanceof Button && view.getId() != R.id.btnLearnCheck)
                ? ((Button) view).getText().toString() : answer.getText().toString().trim();
        boolean right = type.name().endsWith("_TRANS") ? word.hasTranslation(text) : word.matchesName(text);
        if (right) {
            store.recordAnswer(word, 1);
            DictionaryUtil.getInstance(this).showMessage(getString(R.string.right_answer));
        } else {
            store.markError(word);
            DictionaryUtil.getInstance(this).showMessage(getString(R.string.wrong_answer,
                    type.name().endsWith("_TRANS") ? word.getTranslation() : word.getName()));
        }
        next();
    }
}
