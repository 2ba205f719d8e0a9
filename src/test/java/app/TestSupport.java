package app;

import android.app.Application;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.db.WordStore;
import dordelin.alldict.com.base.util.DictionaryUtil;
import standin.StandInServer;

/**
 * Gives each test a fresh word store and points the app at the stand-in server.
 */
public class TestSupport {
    private static StandInServer server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static WordStore freshStore() throws Exception {
        if (server == null)
            server = new StandInServer(0);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("server_address", server.address()).commit();
        DictionaryUtil.getInstance(app());
        Field instance = WordStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return WordStore.getInstance(app());
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(20);
        }
    }
}
