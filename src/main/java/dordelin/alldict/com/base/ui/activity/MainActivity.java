package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.prodict.csenf.R;

import app.adapter.MapListAdapter;
import app.db.WordStore;
import app.model.Favorite;
import dordelin.alldict.com.base.util.AppPreferences;
import dordelin.alldict.com.base.util.DictionaryUtil;
import dordelin.alldict.com.base.util.consent.ConsentManager;
import dordelin.alldict.com.base.util.consent.banner.BannerDialogFragment;

/**
 * The start screen: the favorites, each opening its own screen, and a menu to the translator, a
 * new favorite and the settings. Asks for ad consent when ads are on, and shows the promo banner
 * once its time has come.
 */
public class MainActivity extends AppCompatActivity {
    private ListView favoriteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DictionaryUtil.getInstance(this);
        favoriteList = findViewById(R.id.lvFavorites);
        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Favorite favorite = (Favorite) parent.getAdapter().getItem(position);
                startActivity(new Intent(MainActivity.this, FavoriteViewActivity.class)
                        .putExtra("id", favorite.getId()).putExtra("name", favorite.getName())
                        .putExtra("color", favorite.getColor()).putExtra("image", favorite.getImage()));
            }
        });
        if (DictionaryUtil.isAdsEnabled())
            new ConsentManager(this, getString(R.string.privacy_policy_url));
        if (savedInstanceState == null && AppPreferences.getInstance(this).getBannerShowTime() <= System.currentTimeMillis() / 1000L)
            new BannerDialogFragment().show(getSupportFragmentManager(), "banner");
    }

    @Override
    protected void onResume() {
        super.onResume();
        favoriteList.setAdapter(new MapListAdapter(WordStore.getInstance(this).getFavorites(), this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_translator) {
            startActivity(new Intent(this, TranslatorActivity.class));
        } else if (item.getItemId() == R.id.action_new_favorite) {
            startActivity(new Intent(this, NewFavoriteActivity.class));
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
