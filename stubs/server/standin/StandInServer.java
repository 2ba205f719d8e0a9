/*
 * Stand-in for the translation and speech server (not part of the app): a small HTTP server on
 * loopback. GET /speech?lang=CODE&text=TEXT answers the text spoken by Debian's espeak-ng as WAV.
 * GET /translate?from=CODE&to=CODE&text=TEXT translates word by word through the word list
 * words.tsv beside this file (a Czech word, a tab, its English word); unknown words and everything
 * between words pass through unchanged.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final List<String> CODES = List.of("cs", "en");
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final HttpServer server;
    private final List<String[]> words;

    /**
     * Starts on the loopback address; port 0 takes a free one.
     */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/speech", exchange -> {
            Map<String, String> query = query(exchange);
            answer(exchange, speak(query.get("lang"), query.get("text")), "audio/wav");
        });
        words = Files.readAllLines(Paths.get("stubs/server/standin/words.tsv")).stream()
                .map(line -> line.split("\t")).filter(pair -> pair.length == 2).toList();
        server.createContext("/translate", exchange -> {
            Map<String, String> query = query(exchange);
            answer(exchange, translate(query.get("text"), CODES.indexOf(query.get("from")),
                    CODES.indexOf(query.get("to"))), "text/plain; charset=utf-8");
        });
        server.start();
    }

    private byte[] translate(String text, int from, int to) {
        if (text == null || from < 0 || to < 0)
            return null;
        Matcher matcher = WORD.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String word = matcher.group();
            String translation = word;
            for (String[] pair : words) {
                if (pair[from].equalsIgnoreCase(word)) {
                    translation = pair[to];
                    if (Character.isUpperCase(word.charAt(0)))
                        translation = translation.substring(0, 1).toUpperCase(Locale.ROOT) + translation.substring(1);
                    break;
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(translation));
        }
        matcher.appendTail(out);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The address to put in the app's server setting.
     */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] speak(String lang, String text) throws IOException {
        if (lang == null || text == null)
            return null;
        Process espeak = new ProcessBuilder("espeak-ng", "-v", lang, "--stdout").start();
        try (OutputStream in = espeak.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        byte[] wav = espeak.getInputStream().readAllBytes();
        try {
            return espeak.waitFor() == 0 ? wav : null;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /**
     * 200 with the body, or 400 when there is none.
     */
    private static void answer(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server at " + server.address());
    }
}
