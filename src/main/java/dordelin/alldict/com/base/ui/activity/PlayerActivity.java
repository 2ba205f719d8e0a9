package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prodict.csenf.R;

import java.util.List;

import app.db.WordStore;
import app.fragments.PlayerFragment;
import app.model.ColorTheme;
import app.model.Favorite;
import app.model.SortOption;
import app.model.Word;
import dordelin.alldict.com.base.util.AppPreferences;
import dordelin.alldict.com.base.util.AudioUtil;

/**
 * Shows a favorite's words one page each and plays them in turn: the word when switch 0 is on,
 * then its translations when switch 1 is on, then the next page.
 */
public class PlayerActivity extends AppCompatActivity {
    private static final String KEY = PlayerActivity.class.getName();

    private ViewPager pager;
    private List<Word> words;
    private volatile int playerState = -1;
    private int session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Favorite favorite = new Favorite(getIntent().getIntExtra("id", -1), getIntent().getStringExtra("name"),
                getIntent().getStringExtra("color"), getIntent().getStringExtra("image"));
        setTheme(ColorTheme.findByPrimary(favorite.getColor()).getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        setTitle(favorite.getName());
        words = WordStore.getInstance(this).getWordsOfFavorite(favorite,
                new SortOption("", SortOption.OptionKind.DATE_UP, false, false));
        pager = findViewById(R.id.pagerPlayer);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putInt("id", words.get(position).getId());
                Fragment fragment = new PlayerFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return words.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePlayback();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        session++;
        AudioUtil.getInstance(this).stop();
    }

    /**
     * 0 while the word sounds, 1 while a translation does, -1 otherwise.
     */
    public int getPlayerState() {
        return playerState;
    }

    /**
     * Plays the current page again under the switches as they are now.
     */
    public void updatePlayback() {
        if (words.isEmpty())
            return;
        final int id = ++session;
        final int position = pager.getCurrentItem();
        final Word word = WordStore.getInstance(this).getWord(words.get(position).getId());
        final AppPreferences preferences = AppPreferences.getInstance(this);
        new Thread() {
            @Override
            public void run() {
                if (preferences.isSwitchOn(0, KEY))
                    play(id, 0, word);
                if (preferences.isSwitchOn(1, KEY)) {
                    for (Word translation : word.getTranslations())
                        play(id, 1, translation);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id == session) {
                            show(-1);
                            if (position + 1 < words.size())
                                pager.setCurrentItem(position + 1, true);
                        }
                    }
                });
            }
        }.start();
    }

    private void play(final int id, final int state, Word word) {
        if (id != session)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == session)
                    show(state);
            }
        });
        AudioUtil.getInstance(this).play(WordStore.getInstance(this).loadAudio(word).getAudio());
    }

    /**
     * Every card made so far writes its switches again, the one sounding now in bold.
     */
    private void show(int state) {
        playerState = state;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayerFragment && fragment.getView() != null)
                ((PlayerFragment) fragment).refreshLabels();
        }
    }
}
