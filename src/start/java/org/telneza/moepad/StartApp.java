/*
 * Runs a real launch under Robolectric. The splash screen starts, and the intent it hands on opens
 * MainActivity. Once the main page has loaded, the toolbar title, both drawer lists and the start
 * of the page HTML are printed, and the whole window is saved as a PNG. AppTest supplies the local
 * stub server and the waiting helpers.
 */
package org.telneza.moepad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.telneza.moepad.activity.MainActivity;
import org.telneza.moepad.activity.SplashActivity;

/**
 * Starts the app as its launcher does, under Robolectric, against the server of stubs/, and prints
 * what the screen shows once Mainpage has loaded; the window is drawn to target/start.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        // The splash's own outgoing intent is reused, so MainActivity starts with the extras a
        // real launch would give it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> main.currentTitle.equals("Mainpage"));

        System.out.println("toolbar: " + main.getSupportActionBar().getTitle());
        System.out.println("contents: " + items(main.findViewById(R.id.content_section_list)));
        System.out.println("left drawer: " + items(main.findViewById(R.id.left_drawer_list)));
        String html = shadowOf(main.webView1).getLastLoadDataWithBaseURL().data;
        // Cut to 400 characters; Math.min keeps shorter pages whole instead of throwing.
        System.out.println("page: " + html.substring(0, Math.min(400, html.length())) + " ...");

        View window = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: target/start.png");
    }

    /**
     * Joins a list's items with " | ": drawer entries show their title, and other items their
     * toString, which gives sections their titles.
     */
    static String items(ListView list) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            items.append(i == 0 ? "" : " | ").append(item instanceof org.telneza.moepad.model.MenuItem2 ? ((org.telneza.moepad.model.MenuItem2) item).getTitle() : item);
        }
        return items.toString();
    }
}
