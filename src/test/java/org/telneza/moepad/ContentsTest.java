/*
 * Checks the right-hand contents drawer, which jumps to a section or to the top, and the toolbar
 * and round button, which hide on scrolling down and come back on scrolling up.
 */
package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.telneza.moepad.activity.MainActivity;

/** The contents drawer, the round button, and the toolbar on scrolling. */
public class ContentsTest extends AppTest {

    /** Robolectric draws no frames: run the drawer's animation as a frame would. */
    static boolean settled(DrawerLayout drawer) {
        // Each call steps the drawer's slide; returning true lets it sit first in the && of a
        // waitUntil condition.
        drawer.computeScroll();
        return true;
    }

    @Test
    public void sectionsScrollToTheirAnchorAndTheTitleToTheTop() {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.toggle_menu_button).performClick();
        waitUntil(() -> settled(drawer) && drawer.isDrawerOpen(Gravity.END));

        ListView sections = main.findViewById(R.id.content_section_list);
        // The third row of the stub Mainpage; its click sends scrollAnchor with that section's
        // anchor to the page.
        sections.performItemClick(null, 2, 2);
        assertEquals("scrollAnchor(\"topics\");", shadowOf(main.webView1).getLastEvaluatedJavascript());

        main.webView1.scrollTo(0, 500);
        // The list title jumps to the top at once and closes the drawer.
        main.findViewById(R.id.section_list_title).performClick();
        assertEquals(0, main.webView1.getScrollY());
        waitUntil(() -> settled(drawer) && !drawer.isDrawerOpen(Gravity.END));
    }

    @Test
    public void theToolbarHidesScrollingDownAndComesBackScrollingUp() {
        MainActivity main = startMain();
        View button = main.findViewById(R.id.toggle_menu_button);
        // Moves down in two steps, after which the toolbar and the button hide.
        main.webView1.scrollTo(0, 1000);
        main.webView1.scrollTo(0, 2000);
        waitUntil(() -> button.getVisibility() != View.VISIBLE);
        assertFalse(main.getSupportActionBar().isShowing());

        // Scrolling back up by 500 pixels is enough to bring both back.
        main.webView1.scrollTo(0, 1500);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        assertTrue(main.getSupportActionBar().isShowing());
    }
}
