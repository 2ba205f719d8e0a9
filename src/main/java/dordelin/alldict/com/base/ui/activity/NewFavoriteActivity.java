package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prodict.csenf.R;

import app.db.WordStore;
import app.fragments.ColorGridFragment;
import app.fragments.ImageGridFragment;
import app.model.Favorite;
import dordelin.alldict.com.base.util.DictionaryUtil;

/**
 * Creates a favorite from a name, a colour and a picture. One grid shows the pictures in the
 * chosen colour, the other the colours with the chosen picture; a tap in one updates the other.
 */
public class NewFavoriteActivity extends AppCompatActivity {
    private String color;
    private String image;
    private ColorGridFragment imageGrid;
    private ImageGridFragment colorGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_favorite);
        color = getResources().getStringArray(R.array.favorite_colors)[0];
        image = getResources().getStringArray(R.array.favorite_images)[0];
        imageGrid = new ColorGridFragment();
        imageGrid.setArguments(arguments("color", color));
        colorGrid = new ImageGridFragment();
        colorGrid.setArguments(arguments("image", image));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flImageGrid, imageGrid)
                .add(R.id.flColorGrid, colorGrid)
                .commitNow();
        findViewById(R.id.btnSaveFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = ((EditText) findViewById(R.id.etFavoriteName)).getText().toString().trim();
                if (name.isEmpty()) {
                    DictionaryUtil.getInstance(NewFavoriteActivity.this).showMessage(getString(R.string.fill_in_name));
                    return;
                }
                WordStore.getInstance(NewFavoriteActivity.this).insertFavorite(new Favorite(name, color, image));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private static Bundle arguments(String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        return args;
    }

    public void setColor(String color) {
        this.color = color;
        imageGrid.setColor(color);
    }

    public void setImage(String image) {
        this.image = image;
        colorGrid.setImage(image);
    }
}
