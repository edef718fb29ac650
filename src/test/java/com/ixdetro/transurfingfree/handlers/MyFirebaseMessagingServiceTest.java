/*
 * Delivers push messages straight to a created MyFirebaseMessagingService and checks the
 * platform's notification list. A message with a notification body must post one notification
 * whose content intent opens MainActivity, and a message with data only must post nothing.
 */
package com.ixdetro.transurfingfree.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixdetro.transurfingfree.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message with a notification payload shows a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void notificationPayloadShowsANotificationThatOpensMainActivity() throws Exception {
        // These keys are how a notification payload reaches RemoteMessage, so the message carries
        // a body for the service.
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.body", "Новая аудиокнига в библиотеке");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage(payload));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The service posts under id 2, so this lookup returns null if that id changes.
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("Новая аудиокнига в библиотеке", shadowOf(notification).getContentText().toString());

        // Sending the pending intent records the started activity on the application's shadow.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle payload = new Bundle();
        // A plain data key with no notification keys.
        payload.putString("title", "no notification payload");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage(payload));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted, not even an empty notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
