/*
 * Shared Robolectric setup for the app tests. Before each test it creates, starts and resumes
 * MainActivity and fetches the object the page sees as "Android". The helpers use Robolectric
 * shadows to read what a WebView or the application did. They also drive the dialogs and sub
 * windows that the bridge opens.
 */
package com.valrinor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app started as a user starts it: MainActivity, and the bridge its page calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String PORTAL = "https://app.jobportal.example/?app=1";
    ActivityController<MainActivity> mainController;
    MainActivity main;
    JavascriptInterface bridge;

    @Before
    public void startApp() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        bridge = bridge(main.wv);
    }

    static JavascriptInterface bridge(WebView wv) {
        return (JavascriptInterface) shadowOf(wv).getJavascriptInterface("Android");
    }

    static String loaded(WebView wv) {
        // Pending main-looper tasks run first, so loads posted by the bridge or by a push have
        // happened before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(wv).getLastLoadedUrl();
    }

    static Intent nextStarted() {
        // Each call consumes one recorded start, so a later call does not return it again; once
        // none are left it returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The sub window that the page's newWindow(url, param) opens. */
    ActivityController<NewWindow> openNewWindow(JavascriptInterface from, String url, String param) {
        from.newWindow(url, param);
        // newWindow only records an Intent for NewWindow. Building the activity from that Intent
        // is what creates the sub window.
        return Robolectric.buildActivity(NewWindow.class, nextStarted()).setup();
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    static void click(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be either AlertDialog class, so both are handled.
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
