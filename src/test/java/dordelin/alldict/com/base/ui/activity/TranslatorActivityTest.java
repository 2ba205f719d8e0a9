/*
 * Robolectric tests of the translator screen. They cover translating by button, by the Enter key
 * and from shared text, swapping languages, sharing, speaking, the combined clear/paste button and
 * ad display. They also cover the outcome when no speech recognizer or server is reachable.
 * Results arrive asynchronously, so every translation is checked by awaiting the exact output
 * text.
 */
package dordelin.alldict.com.base.ui.activity;

import static app.TestSupport.app;
import static app.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prodict.csenf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import app.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TranslatorActivityTest {
    private TranslatorActivity activity;
    private EditText input;
    private TextView output;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStore();
    }

    /**
     * Launches the translator and rebinds the activity and its two text fields; translate and
     * shown work only after this.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(TranslatorActivity.class, intent).setup().get();
        input = activity.findViewById(R.id.etInput);
        output = activity.findViewById(R.id.etOutput);
    }

    /**
     * Waits on an exact match, so a partial or stale result keeps it waiting.
     */
    private void translate(String text, String expected) throws Exception {
        input.setText(text);
        activity.findViewById(R.id.btnSearch).performClick();
        await(() -> output.getText().toString().equals(expected));
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void translatesSwapsSharesSpeaksClearsAndPastes() throws Exception {
        start(new Intent(app(), TranslatorActivity.class));
        translate("big pes", "big dog");
        assertTrue(shown(R.id.btnCopy) && shown(R.id.btnShare) && shown(R.id.btnSpeackOutput));
        input.setText("Pes je malý");
        // Enter on the input also translates, without the search button.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> output.getText().toString().equals("Dog is small"));

        input.setText("big pes");
        // Swapping makes English the source and retranslates the current input without a search
        // click, which gives velký pes.
        activity.findViewById(R.id.btnSwap).performClick();
        assertEquals("English", ((TextView) activity.findViewById(R.id.tvlang1)).getText().toString());
        await(() -> output.getText().toString().equals("velký pes"));

        // Sharing starts a chooser whose wrapped SEND intent carries the current output.
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("velký pes", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        AtomicInteger played = new AtomicInteger();
        // More than 1000 bytes reaching an AudioTrack counts as the output having been spoken, and
        // resetTest then drops the listener.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        activity.findViewById(R.id.btnSpeackOutput).performClick();
        await(() -> played.get() > 1000);
        ShadowAudioTrack.resetTest();

        // With text present, the button clears both fields and hides copy and search. Pressed on
        // an empty input with an empty clipboard, it leaves the input empty. Once the clipboard
        // holds book, it pastes and translates it to kniha, still English to Czech after the swap.
        activity.findViewById(R.id.btnCleanPaste).performClick();
        assertEquals("", input.getText().toString() + output.getText());
        assertFalse(shown(R.id.btnCopy) || shown(R.id.btnSearch));
        activity.findViewById(R.id.btnCleanPaste).performClick();
        assertEquals("", input.getText().toString());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "book"));
        activity.findViewById(R.id.btnCleanPaste).performClick();
        await(() -> output.getText().toString().equals("kniha"));
    }

    @Test
    public void translatesSharedTextAndShowsAnInterstitialOnThe14thTranslation() throws Exception {
        // A shared plain-text intent is translated on start and counts as translation 1.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "kočka"));
        await(() -> output.getText().toString().equals("cat"));
        assertTrue(shown(R.id.adView));
        // Translations 2 to 14 follow, with the toast checked before each one. The interstitial is
        // therefore absent through the 13th translation and must appear after the 14th.
        for (int i = 2; i <= 14; i++) {
            assertFalse("Interstitial ad (stand-in)".equals(ShadowToast.getTextOfLatestToast()));
            translate("strom " + i, "tree " + i);
        }
        assertEquals("Interstitial ad (stand-in)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceWithoutRecognizerAndUnreachableServerShowNothing() throws Exception {
        start(new Intent(app(), TranslatorActivity.class));
        // Makes startActivity fail for intents that no installed activity handles. The voice
        // button then finds no recognizer and shows the install_google_search toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btnVoiceSearch).performClick();
        assertEquals(activity.getString(R.string.install_google_search), ShadowToast.getTextOfLatestToast());

        // With the server unreachable, the search still has to end: once the progress bar hides,
        // the output stays empty and copy and share stay hidden.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("server_address", "http://127.0.0.1:9").commit();
        input.setText("pes");
        activity.findViewById(R.id.btnSearch).performClick();
        await(() -> !shown(R.id.progressBar1));
        assertEquals("", output.getText().toString());
        assertFalse(shown(R.id.btnCopy) || shown(R.id.btnShare));
    }
}
