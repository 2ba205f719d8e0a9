package dordelin.alldict.com.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.prodict.csenf.R;

/**
 * Language codes and names, the settings read without an activity, and the clipboard and message
 * helpers of a context.
 */
public class DictionaryUtil {
    private static final String[] CODES = {"cs", "en"};

    private static DictionaryUtil instance;

    private Context context;

    private DictionaryUtil(Context context) {
        this.context = context;
    }

    public static DictionaryUtil getInstance(Context context) {
        if (instance == null)
            instance = new DictionaryUtil(context);
        else
            instance.context = context;
        AppPreferences.getInstance(context);
        return instance;
    }

    public static String getLanguageCode(int languageId) {
        return CODES[languageId];
    }

    public static String getLanguageName(Context context, int languageId) {
        return context.getResources().getStringArray(R.array.language_names)[languageId];
    }

    /**
     * The id of the other language than the given one.
     */
    public static int toLanguageId(int languageId) {
        return languageId == 0 ? 1 : 0;
    }

    /**
     * The id of the other language than the one with the given code.
     */
    public static int toLanguageId(String code) {
        return CODES[0].equals(code) ? 1 : 0;
    }

    /**
     * Doubles single quotes for a quoted SQL string.
     */
    public static String escape(String text) {
        return text.replace("'", "''");
    }

    public static String formatText(String text) {
        return text.trim();
    }

    /**
     * The sound switch of the language; on before any setting is read.
     */
    public static boolean isLanguageEnabled(int languageId) {
        AppPreferences preferences = AppPreferences.last();
        return preferences == null || preferences.isSoundEnabled(languageId);
    }

    public static boolean isAllLanguages() {
        return isLanguageEnabled(0) && isLanguageEnabled(1);
    }

    /**
     * The speech server speaks both languages.
     */
    public static boolean isSpeechSupported(int languageId) {
        return languageId >= 0 && languageId < CODES.length;
    }

    public static boolean isAdsEnabled() {
        return true;
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        showMessage(context.getString(R.string.copied));
    }

    /**
     * The clipboard's text, or "" when it holds none.
     */
    public String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null)
            return "";
        return clip.getItemAt(0).getText().toString();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 0 translates from language 0 to 1, 1 the other way.
     */
    public int getLanguageIndex() {
        return AppPreferences.getInstance(context).getLanguageIndex();
    }

    public void swapDirection() {
        AppPreferences.getInstance(context).setLanguageIndex(toLanguageId(getLanguageIndex()));
    }
}
