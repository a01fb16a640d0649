/*
 * Calls each method of the bridge that MainActivity exposes as "Android" and checks its visible
 * effect. The effects are a toast, a location string, the app version, a stored login, a started
 * Intent, a reload, or a dialog whose buttons decide whether an activity finishes. Permissions,
 * the last known location and dialog clicks are set up through Robolectric shadows.
 */
package com.valrinor.app;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class JavascriptInterfaceTest extends AppTestBase {
    @Test
    public void showToastShowsTheText() {
        bridge.showToast("저장되었습니다");
        assertEquals("저장되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getGeoPointGivesTheDeviceLocation() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(127.25);
        // A GPS fix at 37.5, 127.25 should come back as the two numbers joined by '|'.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        assertEquals("37.5|127.25", bridge.getGeoPoint());
    }

    @Test
    public void getGeoPointWithoutPermissionAsksForIt() {
        // No permission is granted here, so GpsTracker stores no location and both getters give 0,
        // shown as 0.0|0.0. A request for fine location is still recorded.
        assertEquals("0.0|0.0", bridge.getGeoPoint());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void getAppVerIsTheManifestVersion() {
        assertEquals("1.0", bridge.getAppVer());
    }

    @Test
    public void finishAppAsksFirst() {
        bridge.finishApp();
        // The negative button must leave the activity running; only a second call answered with
        // the positive button finishes it.
        click(BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        bridge.finishApp();
        click(BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutCancelGoesBackToThePortal() {
        main.wv.loadUrl("http://app.jobportal.example/mypage");
        bridge.logout();
        // Cancelling logout must load the portal address again, even though a different page was
        // loaded first.
        click(BUTTON_NEGATIVE);
        assertEquals(PORTAL, loaded(main.wv));
        assertFalse(main.isFinishing());
        bridge.logout();
        click(BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void saveIdStoresIdAndPassword() {
        bridge.saveId("kim", "pw1");
        // Id and password are stored together under the key "datas", joined by '|'.
        assertEquals("kim|pw1", PreferenceManager.getString(main, "datas"));
    }

    @Test
    public void toChromeOpensTheUrlInChrome() {
        bridge.toChrome("https://example.com/a");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.chrome", intent.getPackage());
        assertEquals("https://example.com/a", intent.getDataString());
    }

    @Test
    public void subViewCloseReloadsOnlyWhenAsked() {
        // Runs once without and once with a refresh request, opening a new sub window from the
        // main bridge on each pass.
        for (boolean isRefresh : new boolean[]{false, true}) {
            NewWindow sub = openNewWindow(bridge, "board", "?id=1").get();
            bridge(sub.wv).subViewClose(isRefresh);
            // The looper is idled so that any reload posted by subViewClose has reached the main
            // WebView before the count is read.
            loaded(main.wv);
            // The count adds up across passes, so 0 after the first pass and 1 after the second
            // means only the refresh pass reloaded.
            assertEquals(isRefresh ? 1 : 0, shadowOf(main.wv).getReloadInvocations());
            assertTrue(sub.isFinishing());
        }
    }

    @Test
    public void doPaymentShowsThePaymentPage() {
        bridge.doPayment("premium", "12", "2026-12-12");
        // doPayment only records the Intent, so the payment activity is built from it to check the
        // address its three values produce.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, nextStarted()).setup().get();
        WebView wv = payment.findViewById(R.id.wvPayment);
        assertEquals("https://app.jobportal.example/payment?pop_kind=premium&guin_member_num=12&start_day=2026-12-12", loaded(wv));
        bridge(wv).paymentClose();
        click(BUTTON_NEGATIVE);
        assertFalse(payment.isFinishing());
        bridge(wv).paymentClose();
        click(BUTTON_POSITIVE);
        assertTrue(payment.isFinishing());
    }
}
