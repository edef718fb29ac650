/*
 * Receives Firebase Cloud Messaging callbacks and turns a message's notification payload into a
 * system notification that opens MainActivity. onMessageReceived passes the notification body to
 * sendNotification. sendNotification makes sure the "notification" channel exists, then posts
 * under a fixed id. Token refreshes are only logged.
 */
package com.ixdetro.transurfingfree.handlers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getData().size();

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A message without a notification part produces nothing here.
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, instead of
        // stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // On Android O and later the channel must exist before posting, and its id must match the
        // builder's "notification".
        initChannels(this);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "notification")
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(largeIcon)
                        .setContentTitle("Трансерфинг реальности")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 2 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(2 /* ID of notification */, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // From Lollipop on, the small icon is drawn as a white silhouette, so a separate push
        // drawable is used there.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.push : R.drawable.ic_launcher;
    }

    public void initChannels(Context context) {
        // Notification channels exist only from API 26, so earlier versions need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel("notification", "Уведомления", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Рассылка новостей");
        // Creating a channel whose id already exists doesn't make a duplicate, so calling this for
        // every message is allowed.
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Records only that a refresh happened; this class neither logs nor stores the token
        // value.
        Log.e("NEW_TOKEN", "token refreshed");
    }
}
