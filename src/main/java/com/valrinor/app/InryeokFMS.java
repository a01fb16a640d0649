/*
 * Receives Firebase Cloud Messaging pushes and either hands their data to the web page in
 * MainActivity or shows a system notification. onMessageReceived builds an Intent for MainActivity
 * that carries push_type, etc1 and etc2 as a String array extra. If MainActivity.isFoground is
 * set, the three values are joined with '&', escaped by toJsStringContent and passed to the page's
 * foreground_receive function. Otherwise sendNotification wraps that same intent field in a
 * PendingIntent, so the intent must be assigned before sendNotification runs. onNewToken stores
 * each refreshed token under "newToken", where JavascriptInterface.getToken reads it.
 */
package com.valrinor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

public class InryeokFMS extends FirebaseMessagingService {
    /**
     * A static counter shared by every instance. It serves as both PendingIntent request code and
     * notification id, and both come out equal: at 0, the request code is 0 + 1 = 1 and
     * ++MESSAGE_ID also gives 1.
     */
    public static int MESSAGE_ID = 0;
    /**
     * Reassigned at the start of each onMessageReceived and read later by sendNotification.
     */
    public Intent intent;
    public boolean isForeground;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage){
        intent = new Intent(InryeokFMS.this, MainActivity.class);

        // Only data messages reach the foreground path; a message without data uses its
        // notification payload, and its intent gets no push_datas extra.
        if(remoteMessage.getData().size() > 0){
            final Map<String,String> datas = remoteMessage.getData();
            // A missing key leaves a null entry; the order is fixed at push_type, etc1, etc2.
            final String[] keySet = new String[]{
                    datas.get("push_type"),
                    datas.get("etc1"),
                    datas.get("etc2")
            };
            intent.putExtra("push_datas",keySet);
            // With CLEAR_TOP, an existing MainActivity in the task receives the intent after the
            // activities above it are cleared, instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            isForeground = MainActivity.isFoground;
            if(isForeground){
                MainActivity wContext = (MainActivity)(MainActivity.mainContext);
                // loadUrl has to run on the WebView's thread, but onMessageReceived runs on a
                // background thread of the service, so the call is posted.
                wContext.wv.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing key turns into the text "null" here, e.g. push_type "1", etc1
                        // "a" and no etc2 give "1&a&null".
                        String param = datas.get("push_type") + "&" + datas.get("etc1") + "&" + datas.get("etc2");
                        MainActivity wContext = (MainActivity)(MainActivity.mainContext);
                        // Escaping keeps quotes and backslashes in the data from ending the
                        // single-quoted JavaScript literal.
                        wContext.wv.loadUrl(String.format("javascript:foreground_receive('%1$s')",toJsStringContent(param)));
                    }
                });
            }else{
                sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage);
            }
        }else{
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage);
        }
    }

    static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void sendNotification(String title, String message, RemoteMessage remoteMessage) {
        // A null title falls back to a fixed default; a null message is passed on as is.
        title = (title == null)? "알림": title;
        // Because each notification gets its own request code, earlier PendingIntents are not
        // reused for later ones. FLAG_ONE_SHOT lets each be sent once, and FLAG_IMMUTABLE stops
        // the extras from being changed by the sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(InryeokFMS.this, MESSAGE_ID + 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String CHANNEL_ID = getString(R.string.channel_id);

        // FMS 서비스에서 NotificationManager 객체생성
        NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Re-creating a channel with an existing id keeps the
        // sound, vibration and importance it was first given.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // strings.xml로 분리한 문자열 가져와서 String객체에 저장
            final String CHANNEL_NAME = getString(R.string.channel_name);
            final String CHANNEL_DESCRIPTION = getString(R.string.channel_discription);

            final NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(CHANNEL_DESCRIPTION);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{200, 100, 200, 100}); // 알림을 받았을 때 특정한 패턴의 진동이 울리도록 설정
            mChannel.setSound(defaultSoundUri, null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if (mManager == null) {
                throw new AssertionError();
            }
            mManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(InryeokFMS.this, CHANNEL_ID);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

        // Devices below API 26 have no channel, so sound and vibration are set on the notification
        // itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setVibrate(new long[] {200, 100});
        }

        mManager.notify(++MESSAGE_ID, notificationBuilder.build());
        // A data message also starts MainActivity at once. NEW_TASK is required because the start
        // comes from a Service context, not an Activity.
        if(remoteMessage.getData().size() > 0){
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored so the page can fetch it later through JavascriptInterface.getToken.
        PreferenceManager.setString(this,"newToken",token);
    }
}
