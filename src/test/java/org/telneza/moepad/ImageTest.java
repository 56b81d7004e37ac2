/*
 * Covers images in three places. The first is the WebView's long-press menu on an image: view,
 * download, open in a browser. The second is wiki File: pages, which open the image screen instead
 * of loading. The third is the image screen itself, which saves into Downloads and closes on a
 * downward swipe. The stub server serves the image, and storage permission is granted through the
 * Robolectric shadow application only where a download needs it.
 */
package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.telneza.moepad.activity.ImageViewActivity;
import org.telneza.moepad.activity.MainActivity;

/** Images in pages, File: pages and the image screen. */
public class ImageTest extends AppTest {
    /**
     * Served by the stub server; every intent and download in these tests carries this exact
     * string.
     */
    static final String IMAGE = "http://localhost:8080/files/moebaiko.png";

    @Test
    public void longPressingAnImageOffersViewDownloadAndBrowser() {
        MainActivity main = startMain();
        // Makes the next hit test report an image, which the context menu is built from.
        shadowOf(main.webView1).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, IMAGE));
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        main.webView1.createContextMenu(menu);
        assertEquals(3, menu.size());

        menu.performItemAction(menu.getItem(0), 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(IMAGE, view.getStringExtra("url"));

        menu.performItemAction(menu.getItem(1), 0); // no storage permission yet: it is asked for
        // The first download tap only triggers the request; nothing is queued until the permission
        // is granted and the item is tapped again.
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.performItemAction(menu.getItem(1), 0);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request: the first tap, made without permission, queued none.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(main.getString(R.string.webview_menu_img_download_start), ShadowToast.getTextOfLatestToast());

        menu.performItemAction(menu.getItem(2), 0);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(IMAGE, browser.getDataString());
    }

    @Test
    public void aFilePageOpensTheImageScreenAndADownloadLinkABrowser() {
        MainActivity main = startMain();
        // A File: title is not shown as a page: the image screen opens with the file's URL, and
        // the current page stays Mainpage.
        main.loadTitleWithFlag("File:萌百娘.png", true);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(IMAGE, image.getStringExtra("url"));
        assertEquals("Mainpage", main.currentTitle);

        // A download the page starts is handed to another activity by its URL.
        shadowOf(main.webView1).getDownloadListener().onDownloadStart("http://localhost:8080/files/a.zip", "", "", "application/zip", 1);
        assertEquals("http://localhost:8080/files/a.zip", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theImageScreenSavesToDownloadsAndClosesOnASwipeDown() {
        Intent intent = new Intent().putExtra("title", "File:萌百娘.png").putExtra("url", IMAGE);
        ImageViewActivity screen = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        // The File: prefix is dropped from the title for the action bar.
        assertEquals("萌百娘.png", screen.getSupportActionBar().getTitle());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs(); // as on a device
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The saved file keeps the title's name without the prefix.
        File saved = new File(downloads, "萌百娘.png");
        waitUntil(() -> saved.exists() && screen.getString(R.string.webview_menu_img_download_finish).equals(ShadowToast.getTextOfLatestToast()));

        // One gesture in the image view: a 400-pixel drag down keeps the screen open while the
        // finger is down, and lifting it 900 pixels below the start closes the screen.
        long t = SystemClock.uptimeMillis();
        screen.findViewById(R.id.iv_photo).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        screen.findViewById(R.id.iv_photo).dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500, 0));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.iv_photo).dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(screen.isFinishing());
    }
}
