package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.telneza.moepad.activity.MainActivity;

public class SmokeTest extends AppTest {
    @Test
    public void mainLoads() {
        MainActivity main = startMain();
        System.out.println(main.getSupportActionBar().getTitle());
        System.out.println(shadowOf(main.webView1).getLastLoadDataWithBaseURL().data.substring(0, 300));
    }
}
