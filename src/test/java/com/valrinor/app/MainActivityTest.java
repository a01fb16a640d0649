/*
 * Checks MainActivity from start-up through push handling. It covers the page loaded, how
 * InryeokFMS routes a data push depending on whether the activity is resumed, and the
 * notifications it posts with the Intents they carry. It also covers token delivery to the page
 * and the full-screen video client. Pushes are built as RemoteMessage objects and fed straight to
 * a service instance that Robolectric creates.
 */
package com.valrinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivityTest extends AppTestBase {
    static final String RECEIVED = "javascript:foreground_receive('chat\\u00267\\u0026a\\u0020b')";
    final InryeokFMS fms = Robolectric.buildService(InryeokFMS.class).create().get();

    static RemoteMessage push(String title) {
        Map<String, String> data = new HashMap<>();
        data.put("push_type", "chat");
        data.put("etc1", "7");
        data.put("etc2", "a b");
        // A null title leaves out both title and body, to exercise the default title.
        if (title != null) {
            data.put("title", title);
            data.put("body", "new message");
        }
        return new RemoteMessage(data, null, null);
    }

    /**
     * Takes the newest notification and checks that it was posted on the channel from
     * R.string.channel_id.
     */
    Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Notification notification = all.get(all.size() - 1);
        assertEquals(main.getString(R.string.channel_id), notification.getChannelId());
        return notification;
    }

    @Test
    public void startsOnThePortalWithTheBridge() {
        assertEquals(PORTAL, loaded(main.wv));
        assertTrue(bridge != null);
    }

    @Test
    public void dataPushInFrontReachesThePage() {
        // The activity is resumed after setup, so the push is expected to reach the page directly.
        fms.onMessageReceived(push("hi"));
        assertEquals(RECEIVED, loaded(main.wv));
    }

    @Test
    public void dataPushInBackNotifiesAndOpensThePage() {
        // Pausing clears MainActivity.isFoground, so the same kind of push now posts a
        // notification and records an activity start.
        mainController.pause();
        fms.onMessageReceived(push("Offer"));
        Notification notification = lastNotification();
        assertEquals("Offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("new message", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent intent = nextStarted();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // onPageFinished is called by hand, because push_datas are only forwarded when a page
        // finishes loading.
        shadowOf(opened.wv).getWebViewClient().onPageFinished(opened.wv, PORTAL);
        assertEquals(RECEIVED, loaded(opened.wv));
    }

    @Test
    public void eachNotificationOpensItsOwnPush() {
        mainController.pause();
        fms.onMessageReceived(push("One"));
        PendingIntent first = lastNotification().contentIntent;
        RemoteMessage second = push("Two");
        // Changing etc1 on the second push checks that each notification's PendingIntent keeps its
        // own push_datas rather than sharing the latest ones.
        second.getData().put("etc1", "8");
        fms.onMessageReceived(second);
        assertEquals("7", shadowOf(first).getSavedIntent().getStringArrayExtra("push_datas")[1]);
        assertEquals("8", shadowOf(lastNotification().contentIntent).getSavedIntent().getStringArrayExtra("push_datas")[1]);
    }

    @Test
    public void notificationPushShowsItsTitleAndBody() {
        // A message with only a notification part must show its title and body and start no
        // activity.
        fms.onMessageReceived(new RemoteMessage(new HashMap<>(), "Notice", "body text"));
        Notification notification = lastNotification();
        assertEquals("Notice", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(nextStarted());
    }

    @Test
    public void dataPushWithoutTitleIsTitledAlarm() {
        mainController.pause();
        fms.onMessageReceived(push(null));
        assertEquals("알림", lastNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenReachesThePage() {
        fms.onNewToken("tok-1");
        // onNewToken keeps the token, and it reaches the page's setToken only when the bridge asks
        // for it.
        bridge.getToken();
        assertEquals("javascript:setToken('tok-1')", loaded(main.wv));
    }

    @Test
    public void videoGoesFullScreenAndBack() {
        WebChromeClient client = shadowOf(main.wv).getWebChromeClient();
        View video = new View(main);
        boolean[] hidden = {false};
        // The lambda records whether onHideCustomView reported the end of full screen.
        client.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(main.getWindow().getDecorView(), video.getParent());
        client.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }
}
