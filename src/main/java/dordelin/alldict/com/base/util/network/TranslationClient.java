package dordelin.alldict.com.base.util.network;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Asks the translation server, at the same address as the speech server, for a translation.
 */
public class TranslationClient {
    public static String translate(String text, String fromLanguage, String toLanguage) throws IOException {
        byte[] body = AudioDownloader.get("/translate?from=" + AudioDownloader.encode(fromLanguage)
                + "&to=" + AudioDownloader.encode(toLanguage) + "&text=" + AudioDownloader.encode(text));
        return new String(body, StandardCharsets.UTF_8);
    }
}
