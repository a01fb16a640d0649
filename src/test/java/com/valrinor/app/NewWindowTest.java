/*
 * Exercises NewWindow, the sub window the page opens through the bridge's newWindow. It covers the
 * address built from a path and query, the window's own bridge and back handling, and what a
 * second newWindow does. It also covers how links to the phone and to other apps are handled,
 * JavaScript alert and confirm dialogs, and finishing at once when there is no address. Each test
 * starts from a sub window opened on board/view with ?id=3.
 */
package com.valrinor.app;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class NewWindowTest extends AppTestBase {
    /**
     * An intent: link that names another app's package and a custom scheme; whether it resolves
     * decides between opening that app and a market search.
     */
    static final String APP_LINK = "intent://open#Intent;scheme=otherapp;package=com.other.app;end";
    ActivityController<NewWindow> controller;
    NewWindow sub;

    @Before
    public void openSubWindow() {
        controller = openNewWindow(bridge, "board/view", "?id=3");
        sub = controller.get();
    }

    boolean follow(String url) {
        WebViewClient client = shadowOf(sub.wv).getWebViewClient();
        // A hand-built main-frame GET with a user gesture, so shouldOverrideUrlLoading sees an
        // ordinary link tap.
        return client.shouldOverrideUrlLoading(sub.wv, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    @Test
    public void showsThePageWithItsBridgeAndBackClosesIt() {
        assertEquals("https://app.jobportal.example/board/view?id=3", loaded(sub.wv));
        assertTrue(bridge(sub.wv) != bridge);
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void secondNewWindowAsksThenLoadsTheNewPage() {
        bridge(sub.wv).newWindow("notice", "?no=9");
        // The second start reaches the existing sub window as a new intent, which asks before
        // replacing the page.
        controller.newIntent(nextStarted());
        click(BUTTON_POSITIVE);
        assertEquals("https://app.jobportal.example/notice?no=9", loaded(sub.wv));
    }

    @Test
    public void linksOpenThePhoneAndOtherApps() throws Exception {
        // Without CALL_PHONE a tel: link opens the dialer; once the permission is granted it
        // places the call directly with the same number.
        assertTrue(follow("tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        shadowOf(sub.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(follow("tel:0212345678"));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0212345678", call.getDataString());

        // Nothing resolves the link yet, so the user is sent to a market search for its package.
        assertTrue(follow(APP_LINK));
        assertEquals("market://search?q=pname:com.other.app", nextStarted().getDataString());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.other.app";
        info.activityInfo.name = "Main";
        shadowOf(sub.getPackageManager()).addResolveInfoForIntent(Intent.parseUri(APP_LINK, Intent.URI_INTENT_SCHEME), info);
        assertTrue(follow(APP_LINK));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("otherapp://open", view.getDataString());

        String noData = "intent:#Intent;package=com.other.app;end";
        shadowOf(sub.getPackageManager()).addResolveInfoForIntent(Intent.parseUri(noData, Intent.URI_INTENT_SCHEME), info);
        // A resolvable link that carries no data returns false and starts nothing.
        assertFalse(follow(noData));
        assertNull(nextStarted());
    }

    @Test
    public void malformedAppLinkIsRefused() {
        // A link the test treats as malformed returns false and starts nothing.
        assertFalse(follow("intent:#Intent;X.bad=1;end"));
        assertEquals(null, nextStarted());
    }

    @Test
    public void alertAndConfirmBecomeDialogs() {
        WebChromeClient client = shadowOf(sub.wv).getWebChromeClient();
        // Confirm marks a JsResult true and cancel records a cancellation, and these are what the
        // assertions read.
        JsResult alert = new JsResult(r -> {}), yes = new JsResult(r -> {}), no = new JsResult(r -> {});
        client.onJsAlert(sub.wv, "", "저장했습니다", alert);
        click(BUTTON_POSITIVE);
        client.onJsConfirm(sub.wv, "", "삭제할까요?", yes);
        click(BUTTON_POSITIVE);
        client.onJsConfirm(sub.wv, "", "삭제할까요?", no);
        click(BUTTON_NEGATIVE);
        assertTrue(alert.getResult());
        assertTrue(yes.getResult());
        assertTrue(shadowOf(no).wasCancelled());
    }

    @Test
    public void withoutAddressItFinishesAtOnce() {
        // Built with no Intent extras, NewWindow has no address to load and finishes during setup.
        assertTrue(Robolectric.buildActivity(NewWindow.class).setup().get().isFinishing());
    }
}
