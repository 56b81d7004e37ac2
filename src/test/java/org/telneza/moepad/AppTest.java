/*
 * Shared setup for the Robolectric tests. It starts a local stub API server at most once per run
 * and sets the preference that sends every request there. It swaps the OkHttp client by reflection
 * to simulate going offline. It also offers a builder for page JSON, a loop that runs the main
 * looper while real network threads answer, and startMain, which the screen tests begin with.
 */
package org.telneza.moepad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;


import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telneza.moepad.activity.MainActivity;
import org.telneza.moepad.api.ApiClient;

/**
 * Base of the tests: the server of stubs/ on localhost:8080 (started once for the run), and the
 * app pointed at it by its developer option use_local_remote.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Another test class of the same run, or a server started by hand, may already be
        // listening; it is reused.
        if (serverUp()) return;
        Process server = new ProcessBuilder("java", "stubs/ApiServer.java").redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log")).start();
        // Stops the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls for up to 30 seconds (300 tries of 100 ms) and carries on without failing if the
        // server never answers.
        for (int i = 0; i < 300 && !serverUp(); i++) Thread.sleep(100);
    }

    private static boolean serverUp() {
        try (Socket ignored = new Socket("localhost", 8080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void useLocalServer() throws Exception {
        // commit, not apply, so the preference is written before the activity under test reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("use_local_remote", true).commit();
        // a click's debounce, static, is lifted by a task of the last test's looper, which is gone
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
    }

    /** Makes the app's web API calls fail as with no network, until the test ends. */
    public static void offline() throws Exception {
        // Every call made through the swapped client throws, which sends it to the callback's
        // onFailure.
        setApiClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
    }

    @After
    public void online() throws Exception {
        // Runs after every test, so an offline test never carries over into the next one.
        setApiClient(new OkHttpClient());
    }

    private static void setApiClient(OkHttpClient client) throws Exception {
        Field field = ApiClient.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(null, client);
    }

    /** A page in the API's shape with the given sections ({line, toclevel} pairs). */
    public static JSONObject page(String title, String content, Object... sections) throws Exception {
        JSONArray list = new JSONArray();
        // Sections come in pairs, so page("T", "x", "A", 1, "B", 2) gives anchors s0 and s2; an
        // odd count throws on the missing level.
        for (int i = 0; i < sections.length; i += 2) {
            list.put(new JSONObject().put("line", sections[i]).put("anchor", "s" + i).put("toclevel", sections[i + 1]));
        }
        return new JSONObject().put("code", 0).put("title", title).put("displaytitle", title).put("revid", 1)
                .put("sections", list).put("content", content).put("flag", new JSONArray());
    }

    public static String html(MainActivity main) {
        return shadowOf(main.webView1).getLastLoadDataWithBaseURL().data;
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    public static void waitUntil(BooleanSupplier condition) {
        // 15 seconds of wall time. Each pass advances the paused looper clock by 20 ms and runs
        // the tasks then due, then sleeps so the network threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Static so tests can drive the activity's lifecycle after startMain returns.
     */
    public static ActivityController<MainActivity> controller;

    /** MainActivity as the splash starts it, once Mainpage has loaded. */
    public static MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> main.currentTitle.equals("Mainpage"));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }
}
