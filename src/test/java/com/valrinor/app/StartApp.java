/*
 * Runs MainActivity in Robolectric and prints the address its WebView loaded and the object
 * exposed as "Android", as a start-up check that asserts nothing.
 */
package com.valrinor.app;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host, Robolectric: mvn -B test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity loaded " + shadowOf(activity.wv).getLastLoadedUrl()
                + " with the bridge \"Android\": " + shadowOf(activity.wv).getJavascriptInterface("Android"));
    }
}
