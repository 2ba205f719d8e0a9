/*
 * Robolectric tests of the main screen: its favorites list and the menu items that launch other
 * screens, the ad consent dialog and what it remembers, the banner's paging and snooze times, and
 * the settings reset. Several tests start MainActivity more than once to check what persists
 * between launches, and the store is set up again before each test.
 */
package dordelin.alldict.com.base.ui.activity;

import static app.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prodict.csenf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;


import app.TestSupport;
import dordelin.alldict.com.base.util.AppPreferences;
import dordelin.alldict.com.base.util.DictionaryUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshStore();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the latest AlertDialog Robolectric recorded, which is where the consent form shows
     * up. It is null when no dialog was shown since the last reset.
     */
    private static AlertDialog consent() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsTheFavoritesAndOpensEachScreen() {
        MainActivity main = start();
        ListView list = main.findViewById(R.id.lvFavorites);
        list.performItemClick(null, 0, 0);
        Intent favorite = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteViewActivity.class.getName() + " My favorites", favorite.getComponent().getClassName() + " " + favorite.getStringExtra("name"));
        int[] items = {R.id.action_translator, R.id.action_new_favorite, R.id.action_settings};
        Class<?>[] screens = {TranslatorActivity.class, NewFavoriteActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theConsentFormAsksUntilAnsweredAndAdFreeOpensThePrivacyPage() {
        start();
        // The neutral button is the non-personalized answer, so the ad request that follows
        // carries npa=1.
        consent().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.shadowMainLooper().idle();
        assertTrue(ShadowLog.getLogsForTag("AdRequest").get(0).msg.contains("npa=1"));
        // Resetting the dialog record makes the null check below mean the second launch asked
        // nothing, while it still made a second ad request.
        ShadowAlertDialog.reset();
        start();
        assertNull(consent());
        assertEquals(2, ShadowLog.getLogsForTag("AdRequest").size());

        // Clearing that preferences file forgets the answer, so the form appears again. Its
        // negative button is the ad-free choice, which opens the privacy policy page.
        app().getSharedPreferences("consent_stand_in", 0).edit().clear().commit();
        MainActivity main = start();
        consent().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(main.getString(R.string.privacy_policy_url), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Lays the banner dialog's window out at 480×800 so the ViewPager2 creates its pages. It is
     * called again before each page lookup so that a newly selected page is bound.
     */
    private static ViewPager2 banner(MainActivity main) {
        DialogFragment banner = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("banner");
        View root = banner.getDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root.findViewById(R.id.viewPager);
    }

    private static View page(ViewPager2 pager) {
        // The pager's first child is its internal RecyclerView. The holder for the current item
        // exists only after layout, and without it this line throws.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
    }

    @Test
    public void theBannerPagesOnAndLaterOrTheStoreHideItForADayOrTen() {
        MainActivity main = start();
        ViewPager2 pager = banner(main);
        // Robolectric runs each page's 6 s fill at once, so the timer has paged through to the end
        assertEquals(3, pager.getCurrentItem());
        // Jumps back to page 0 without animation. A click on a page advances exactly one page, and
        // idling then lets the timer run to the end again.
        pager.setCurrentItem(0, false);
        page(banner(main)).performClick();
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(3, pager.getCurrentItem());
        long now = System.currentTimeMillis() / 1000;
        page(banner(main)).findViewById(R.id.btnLater).performClick();
        // Later snoozes the banner for 86400 s, one day, counted in epoch seconds with 5 s of
        // slack. The next launch then adds no banner fragment.
        assertEquals(86400, AppPreferences.getInstance(main).getBannerShowTime() - now, 5);
        assertNull(start().getSupportFragmentManager().findFragmentByTag("banner"));

        // Setting the show time to now lets the banner appear again. The store icon on page 3 then
        // snoozes it for 864000 s, ten days, and opens a market: link.
        AppPreferences.getInstance(main).setBannerShowTime(now);
        main = start();
        banner(main).setCurrentItem(3, false);
        page(banner(main)).findViewById(R.id.ivGoogle).performClick();
        assertEquals(864000, AppPreferences.getInstance(main).getBannerShowTime() - now, 5);
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void settingsChangeAndTheResetBringsBackTheDefaults() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the preference list fill before its rows are clicked.
        ShadowLooper.shadowMainLooper().idle();
        // Row 0 toggles language 0 off. Row 3 opens the reset confirmation, whose positive button
        // restores language 0 and the sound_cs switch.
        settings.getListView().performItemClick(null, 0, 0);
        assertFalse(DictionaryUtil.isLanguageEnabled(0));
        settings.getListView().performItemClick(null, 3, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.shadowMainLooper().idle();
        assertTrue(DictionaryUtil.isLanguageEnabled(0));
        assertTrue(((SwitchPreference) settings.findPreference("sound_cs")).isChecked());
    }
}
