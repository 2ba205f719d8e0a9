/*
 * Translates text typed, pasted, dictated or shared into this screen between the two languages of
 * a fixed pair, and offers copy, share and spoken playback of both sides. Every entry path ends in
 * a TranslateTask. The task hides the result buttons, calls TranslationClient off the main thread,
 * then fills the output and shows only the buttons that apply. The direction is kept in
 * languageIndex, read from the shared DictionaryUtil instance in onCreate and again after each
 * swap; it picks the language codes for translation, voice input and speech. When ads are enabled,
 * onStart loads a banner and then an interstitial that translations show from time to time and
 * that reloads itself after each close.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.prodict.csenf.R;
import dordelin.alldict.com.base.util.DictionaryUtil;
import dordelin.alldict.com.base.util.AudioUtil;
import dordelin.alldict.com.base.util.network.AudioDownloader;

import java.util.ArrayList;

public class TranslatorActivity extends AppCompatActivity implements View.OnClickListener {
    TextView outputText;
    EditText inputText;
    InputMethodManager inputMethodManager;
    ProgressBar progressBar;
    /**
     * Counts translations toward the next interstitial. Starting at 6 with the threshold of 20 in
     * onPreExecute, the first attempt comes on the 14th translation, then on every 20th after the
     * reset to 0.
     */
    int adCounter = 6;
    ImageButton speakInputButton, pasteButton, voiceButton, speakOutputButton, copyButton, shareButton, searchButton;
    TextView lang1View, lang2View;
    ImageButton swapButton;
    /**
     * Direction selector: 0 makes language 0 the source and language 1 the target, and any other
     * value reverses them. It is refreshed from DictionaryUtil in onCreate and in swapLanguages.
     */
    int languageIndex;

    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    public void onClick(View view) {
        // One handler serves the seven buttons registered in onCreate; the swap button and the
        // switcher layout have their own listeners.
        switch (view.getId()) {
            case R.id.btnCopy:
                DictionaryUtil.getInstance(TranslatorActivity.this).copyToClipboard(outputText.getText().toString());
                break;
            // The paste button has two roles, chosen by the input length. With an empty field it
            // pastes the clipboard and translates at once; otherwise it clears both fields, hides
            // the result buttons and reopens the keyboard. Audio is stopped first in both cases.
            case R.id.btnCleanPaste:
                AudioUtil.getInstance(this).stop();
                if (inputText.getText().length() == 0) {
                    String paste = DictionaryUtil.getInstance(TranslatorActivity.this).getClipboardText();
                    // An empty clipboard starts no translation.
                    if (paste.length() > 0) {
                        inputText.setText(paste);
                        new TranslateTask().execute(paste);
                    }
                } else {
                    shareButton.setVisibility(View.GONE);
                    copyButton.setVisibility(View.GONE);
                    speakInputButton.setVisibility(View.GONE);
                    speakOutputButton.setVisibility(View.GONE);
                    inputText.setText("");
                    outputText.setText("");
                    inputText.requestFocus();
                    // inputMethodManager is fetched once in onCreate, so the keyboard is only
                    // requested when that lookup returned a service.
                    if (inputMethodManager != null)
                        inputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
                }
                break;

            case R.id.btnShare:
                String shareText = outputText.getText().toString();
                // Nothing is shared while the output is empty.
                if (shareText.length() > 0) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(sendIntent, ""));
                }
                break;

            case R.id.btnVoiceSearch:
                startVoiceSearch();
                break;

            // Argument 0 speaks the input text in the source language and 1 speaks the output text
            // in the target language; see speakText.
            case R.id.btnSpeackInput:
                speakText(0);
                break;
            case R.id.btnSpeackOutput:
                speakText(1);
                break;
            case R.id.btnSearch:
                String query = inputText.getText().toString();
                // Only a zero-length input is ignored, so text made only of spaces is still sent
                // for translation.
                if (query.length() > 0)
                    new TranslateTask().execute(query);
                break;
            default:
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    /**
     * Each execute call runs one translation. onPreExecute on the main thread resets the result
     * area and counts toward an interstitial, doInBackground calls the network client, and
     * onPostExecute writes the result into the output view.
     */
    private class TranslateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... texts) {
            try {
                String fromLang;
                String toLang;
                // Example: with languageIndex 0 the text goes from getLanguageCode(0) to
                // getLanguageCode(1); after a swap sets it to 1, the two codes trade places.
                if (languageIndex == 0) {
                    fromLang = DictionaryUtil.getLanguageCode(0);
                    toLang = DictionaryUtil.getLanguageCode(1);
                } else {
                    fromLang = DictionaryUtil.getLanguageCode(1);
                    toLang = DictionaryUtil.getLanguageCode(0);
                }
                return dordelin.alldict.com.base.util.network.TranslationClient.translate(texts[0], fromLang, toLang);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideKeyboard();
            shareButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            speakInputButton.setVisibility(View.GONE);
            speakOutputButton.setVisibility(View.GONE);
            // The search button is not shown again here on completion; only onTextChanged makes it
            // visible, on the next edit of the input.
            searchButton.setVisibility(View.GONE);
            outputText.setText("");
            progressBar.setVisibility(View.VISIBLE);
            adCounter++;
            if (adCounter >= 20) {
                showInterstitial();
                adCounter = 0;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // On an empty result every result button stays hidden, as onPreExecute left it.
            if (result.length() > 0) {
                outputText.setText(result);
                shareButton.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
                // The speaker buttons appear only where DictionaryUtil reports speech support: the
                // input button is checked against languageIndex, and the output button against the
                // id toLanguageId derives from it.
                if (DictionaryUtil.isSpeechSupported(languageIndex)) {
                    speakInputButton.setVisibility(View.VISIBLE);
                }
                if (DictionaryUtil.isSpeechSupported(DictionaryUtil.toLanguageId(languageIndex))) {
                    speakOutputButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Each step has its own try, so a failure in one does not skip the others. The interstitial is
     * first requested only inside the banner listener's onAdLoaded() callback, not directly here. This runs
     * on every onStart, so a new interstitial object is built each time.
     */
    private void loadAds() {
        //admob
        try {
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(getString(R.string.interstitialId));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        reloadInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner is made visible only after an ad has loaded into it.
                    adView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh interstitial with the same unit id and a listener that calls back into this
     * method, then requests it. Every onAdClosed() callback therefore leaves a new instance in the field.
     */
    private void reloadInterstitial() {
        try {
            interstitialAd = null;
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(getString(R.string.interstitialId));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        reloadInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored direction is flipped in DictionaryUtil first and languageIndex is re-read from
     * it. That way the TranslateTask started next already uses the swapped pair, retranslating any
     * current input in the new direction.
     */
    private void swapLanguages() {
        DictionaryUtil.getInstance(getApplicationContext()).swapDirection();
        languageIndex = DictionaryUtil.getInstance(getApplicationContext()).getLanguageIndex();
        String text = inputText.getText().toString();
        if (text.length() > 0) {
            new TranslateTask().execute(text);
        }

        // lang1View slides 100 pixels right and lang2View 100 pixels left over 150 ms; fillAfter
        // holds each at its end offset.
        TranslateAnimation animationLang1 = new TranslateAnimation(0, 100, 0, 0);
        animationLang1.setDuration(150);
        animationLang1.setFillAfter(true);
        lang1View.startAnimation(animationLang1);

        TranslateAnimation animationLang2 = new TranslateAnimation(0, -100, 0, 0);
        animationLang2.setDuration(150);
        animationLang2.setFillAfter(true);
        lang2View.startAnimation(animationLang2);

        // The label texts are swapped directly rather than reloaded from DictionaryUtil. They stay
        // in step with languageIndex because onCreate set them from it.
        String lang1 = lang1View.getText().toString();
        String lang2 = lang2View.getText().toString();

        lang1View.setText(lang2);
        lang2View.setText(lang1);

        // The second pair starts at the shifted offsets and slides each label back to position 0.
        animationLang1 = new TranslateAnimation(100, 0, 0, 0);
        animationLang1.setDuration(150);
        animationLang1.setFillAfter(true);
        lang1View.startAnimation(animationLang1);

        animationLang2 = new TranslateAnimation(-100, 0, 0, 0);
        animationLang2.setDuration(150);
        animationLang2.setFillAfter(true);
        lang2View.startAnimation(animationLang2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one startVoiceSearch passes. Only the recognizer's first result is
        // used, and an empty one is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String voiceTyped = result.get(0);
            if (voiceTyped.length() > 0) {
                inputText.setText(voiceTyped);
                new TranslateTask().execute(voiceTyped);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator);

        inputText = findViewById(R.id.etInput);
        pasteButton = findViewById(R.id.btnCleanPaste);
        voiceButton = findViewById(R.id.btnVoiceSearch);
        speakInputButton = findViewById(R.id.btnSpeackInput);
        outputText = findViewById(R.id.etOutput);
        copyButton = findViewById(R.id.btnCopy);
        speakOutputButton = findViewById(R.id.btnSpeackOutput);
        shareButton = findViewById(R.id.btnShare);
        searchButton = findViewById(R.id.btnSearch);

        progressBar = findViewById(R.id.progressBar1);
        lang1View = findViewById(R.id.tvlang1);
        lang2View = findViewById(R.id.tvlang2);
        swapButton = findViewById(R.id.btnSwap);
        // The swap button and the whole switcher layout run the same rotation and swap, so tapping
        // either flips the direction.
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                swapButton.startAnimation(rotation);
                swapLanguages();
            }
        });
        LinearLayout llSwitcher = findViewById(R.id.llSwitcher);
        llSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                swapButton.startAnimation(rotation);
                swapLanguages();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setLogo(R.drawable.ic_error_outline_white_36dp);

        // The toolbar shows an up arrow, handled in onOptionsItemSelected, and hides the title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
        // The labels show the source first: with index 0, lang1View shows language 0 and lang2View
        // language 1, otherwise the reverse. This matches the direction TranslateTask uses.
        languageIndex = DictionaryUtil.getInstance(this).getLanguageIndex();

        if (languageIndex == 0) {
            lang1View.setText(DictionaryUtil.getLanguageName(this, 0));
            lang2View.setText(DictionaryUtil.getLanguageName(this, 1));
        } else {
            lang1View.setText(DictionaryUtil.getLanguageName(this, 1));
            lang2View.setText(DictionaryUtil.getLanguageName(this, 0));
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The result buttons start hidden until a translation returns a non-empty result.
        copyButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        speakInputButton.setVisibility(View.GONE);
        speakOutputButton.setVisibility(View.GONE);
        //Event
        copyButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        speakInputButton.setOnClickListener(this);
        speakOutputButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);


        adView = findViewById(R.id.adView);
        // Keeps the paste icon and the search button in step with whether the input is empty.
        // onClick uses the same test to choose between paste and clear.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputText.getText().toString().length() == 0) {
                    pasteButton.setImageResource(R.drawable.ic_paste);
                    searchButton.setVisibility(View.GONE);
                } else {
                    pasteButton.setImageResource(R.drawable.ic_highligh);
                    searchButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // An Enter key-down starts a translation for non-empty input and is consumed even when the
        // input is empty; other keys pass through.
        inputText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String query = inputText.getText().toString();
                    if (query.length() != 0)
                        new TranslateTask().execute(query);
                    return true;
                }
                return false;
            }
        });

        //xử lí có intent khi gửi từ ngoài vào
        Intent intent = getIntent();
        // Text shared from another app with ACTION_SEND and type text/plain fills the input and is
        // translated at once. Other actions or types open the screen empty.
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendIntent(intent); // Handle text being sent
            }
        }
    }

    private void handleSendIntent(Intent intent) {
        // A send intent without EXTRA_TEXT leaves the screen unchanged.
        String stringData = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (stringData != null) {
            inputText.setText(stringData);
            new TranslateTask().execute(stringData);
        }
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT);
        // The toast is centred on screen rather than placed at its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onDestroy() {
        // The banner is released before the superclass tears the activity down.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes this activity; the event is still passed to the
            // superclass afterwards.
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                this.finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // loadAds runs on every start while ads are enabled. Otherwise interstitialAd stays null,
        // and showInterstitial then does nothing.
        if (DictionaryUtil.isAdsEnabled())
            loadAds();
    }

    public void showInterstitial() {
        // Only an interstitial that has finished loading is shown. When none is ready the turn is
        // skipped, yet the caller still resets adCounter to 0.
        try {
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startVoiceSearch() {
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The recognizer is given the source language code, the same code TranslateTask translates
        // from for the current languageIndex.
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                DictionaryUtil.getLanguageCode(languageIndex));
        try {
            // Request code 1 must match the check in onActivityResult. When no app can handle the
            // recognizer intent, a toast is shown instead.
            startActivityForResult(intent, 1);

        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.install_google_search));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any audio playing through AudioUtil is stopped whenever the activity leaves the screen.
        AudioUtil.getInstance(this).stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves five button visibilities in a fixed order: speak input, search, copy, speak
        // output, share. onRestoreInstanceState reads them back by position, so the two methods
        // must change together.
        outState.putIntArray("values", new int[]{
                speakInputButton.getVisibility(),
                searchButton.getVisibility(),
                copyButton.getVisibility(),
                speakOutputButton.getVisibility(),
                shareButton.getVisibility()
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int[] values = savedInstanceState.getIntArray("values");
        if (values != null && values.length > 0) {
            speakInputButton.setVisibility(values[0]);
            searchButton.setVisibility(values[1]);

            copyButton.setVisibility(values[2]);
            speakOutputButton.setVisibility(values[3]);
            shareButton.setVisibility(values[4]);
        }
    }

    /**
     * The language comes from DictionaryUtil's stored index rather than the field. Example: with
     * stored index 1, input is spoken as language 1 and output as language 0; with any other
     * index, the reverse.
     */
    private void speakText(int type) {
        try {
            String text;
            int lang;
            if (type == 0) { //input

                text = inputText.getText().toString();
                if (DictionaryUtil.getInstance(getApplicationContext()).getLanguageIndex() == 1)
                    lang = 1;
                else
                    lang = 0;
            } else { //output
                text = outputText.getText().toString();
                if (DictionaryUtil.getInstance(getApplicationContext()).getLanguageIndex() == 1)
                    lang = 0;
                else
                    lang = 1;
            }
            // At most ten lines are spoken, each prefixed with a newline. So "a\nb" becomes
            // "\na\nb", and a 12-line output sends only its first 10 lines.
            String[] lines = text.split("\n");
            int count = lines.length;
            // speak at most the first 10 lines
            if (count > 10)
                count = 10;
            String realText = "";
            for (int i = 0; i < count; i++) {
                realText += "\n" + lines[i];
            }
            final String textToSpeak = realText;

            // Download and playback run on a plain background thread, keeping the network fetch
            // off the main thread. The surrounding try covers only the work done before the thread
            // starts.
            new Thread() {
                public void run() {
                    byte[] bytes = AudioDownloader.download(
                            DictionaryUtil.getLanguageCode(lang),
                            textToSpeak);
                    AudioUtil.getInstance(TranslatorActivity.this).play(bytes);
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
