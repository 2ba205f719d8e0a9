package dordelin.alldict.com.base.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import app.db.WordStore;
import app.model.Word;
import dordelin.alldict.com.base.util.network.AudioDownloader;

/**
 * Plays 16-bit PCM WAV audio, one sound at a time.
 */
public class AudioUtil {
    private static AudioUtil instance;

    private Context context;
    private AudioTrack track;
    private int playing;

    private AudioUtil(Context context) {
        this.context = context;
    }

    public static synchronized AudioUtil getInstance(Context context) {
        if (instance == null)
            instance = new AudioUtil(context.getApplicationContext());
        else
            instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Plays the word's stored audio, or fetches it from the speech server when it has none; runs
     * on its own thread.
     */
    public void play(final Word word) {
        new Thread() {
            @Override
            public void run() {
                byte[] audio = word.getAudio();
                if (audio == null)
                    audio = WordStore.getInstance(context).loadAudio(word).getAudio();
                if (audio == null)
                    audio = AudioDownloader.download(DictionaryUtil.getLanguageCode(word.getLangId()), word.getName());
                play(audio);
            }
        }.start();
    }

    /**
     * Stops what is playing, then plays the WAV and returns when it has played or another call
     * stopped it. Does nothing for null or for data that is no WAV; call it off the main thread.
     */
    public void play(byte[] wav) {
        if (wav == null || wav.length < 44 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF"))
            return;
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = buffer.getShort(22);
        int rate = buffer.getInt(24);
        int position = 12;
        while (position + 8 <= wav.length && !new String(wav, position, 4, StandardCharsets.US_ASCII).equals("data"))
            position += 8 + buffer.getInt(position + 4);
        if (position + 8 > wav.length)
            return;
        int start = position + 8;
        // a streamed WAV gives no real data size, so the data runs to the end of the file
        int length = (int) Math.min(buffer.getInt(position + 4) & 0xffffffffL, wav.length - start);
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minBuffer = AudioTrack.getMinBufferSize(rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096), AudioTrack.MODE_STREAM);
        int id;
        synchronized (this) {
            stop();
            track = audioTrack;
            id = ++playing;
        }
        long end = System.currentTimeMillis() + length * 1000L / (2L * channels * rate);
        audioTrack.play();
        audioTrack.write(wav, start, length);
        while (System.currentTimeMillis() < end && isPlaying(id)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (this) {
            if (playing == id)
                stop();
        }
    }

    private synchronized boolean isPlaying(int id) {
        return playing == id;
    }

    public synchronized void stop() {
        playing++;
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }
}
