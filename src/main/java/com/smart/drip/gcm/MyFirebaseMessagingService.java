/*
 * Posts a status-bar notification for each incoming Firebase message and forwards the message's
 * data map to the chat or dashboard screen when one of them is in front. onNewToken stores the
 * registration token in preferences. onMessageReceived pulls out the title and body and hands them
 * to sendNotification. sendNotification builds a notification that reopens Dashboard, posts it
 * under a counter kept in preferences, sets a flag on ChatCustomer, and then broadcasts to
 * whichever of the two screens is topmost.
 */
package com.smart.drip.gcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.smart.drip.Dashboard;
import com.smart.drip.R;
import com.smart.drip.fragment.ChatCustomer;
import com.smart.drip.support.PreferenceConnector;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Holds the body of the most recent message and is overwritten on each one; it is null when
     * that message carried no notification part.
     */
    String mBodyofTheMessage = "";

    @Override
    public void onNewToken(String token) {
        // Stored under "gcm_token", so each token refresh replaces the previous value.
        PreferenceConnector.writeString(this, "gcm_token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part, so title and body stay null and the
        // notification is still posted, with empty text.
        String title = notification != null ? notification.getTitle() : null;
        Log.d(TAG, "From: " + title);

        mBodyofTheMessage = notification != null ? notification.getBody() : null;
        Log.d(TAG, "Notification Message Body: " + mBodyofTheMessage);
        // Map.toString renders the payload as {key=value, ...}, not as JSON, and receivers get
        // that string.
        sendNotification(mBodyofTheMessage, title, remoteMessage.getData().toString());
    }


    private void sendNotification(String messageBody, String title, String data) {
        Intent intent = new Intent(this, Dashboard.class);
        intent.putExtra("fromPage", "ChatUser");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every notification, and FLAG_ONE_SHOT lets each
        // PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A persisted counter gives each notification a new id so earlier ones aren't replaced; a
        // stored 4 becomes 5 and is posted as id 5.
        int notificationCount = PreferenceConnector.readInteger(this, "notificationCount", 0);
        notificationCount += 1;

        PreferenceConnector.writeInteger(this, "notificationCount", notificationCount);

        notificationManager.notify(notificationCount, notificationBuilder.build());


        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Only the single top task is asked for; an empty list or a missing top activity yields
        // "", which matches neither screen below.
        ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
        String topClass = cn != null ? cn.getClassName() : "";

        // Set before the screen check, so it becomes true whichever screen is in front.
        ChatCustomer.isNotificationReceived = true;

        // Forward the payload to whichever screen is currently in front
        if (topClass.equals("com.smart.drip.ChatUser")) {

            Intent sendIntent = new Intent();
            sendIntent.setAction("appendChatScreenMsg");
            // setPackage limits delivery to receivers inside this app.
            sendIntent.setPackage(getPackageName());
            sendIntent.putExtra("message", data);
            sendBroadcast(sendIntent);

        } else if (topClass.equals("com.smart.drip.Dashboard")) {

            Intent sendIntent = new Intent();
            sendIntent.setAction("appendScreenMsg");
            sendIntent.setPackage(getPackageName());
            sendIntent.putExtra("message", data);
            sendBroadcast(sendIntent);
        }

    }
}
