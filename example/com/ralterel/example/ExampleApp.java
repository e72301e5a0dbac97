package com.ralterel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ralterel.sdk.NotificationActivity;
import com.ralterel.sdk.NotificationHelper;
import com.ralterel.sdk.RalterelClient;
import com.ralterel.sdk.RalterelConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part in using the SDK, with Robolectric as its Android host: mvn -B test -Pexample.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // 1. The app's manifest meta-data, then the SDK's start with listeners that print.
        Bundle metaData = new Bundle();
        metaData.putString("com.ralterel.sdk.metadata.API_KEY", "example-api-key");
        metaData.putInt("com.ralterel.sdk.metadata.WEBSITE_ID", 7);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        RalterelConfiguration configuration = new RalterelConfiguration();
        configuration.setNotificationClickListener(uuid -> System.out.println("click listener got uuid " + uuid));
        configuration.setReceiveNotificationListener(id -> System.out.println("receive listener got " + id));
        configuration.setUserSubscriptionListener(token -> System.out.println("subscription listener got " + token));
        RalterelClient.initialize(app, configuration);
        System.out.println("initialized");

        // 2. A push message as the app's message service receives it.
        Map<String, String> message = new HashMap<>();
        message.put("title", "Weekend sale");
        message.put("body", "Everything in the store is half price until Sunday evening.");
        message.put("api_key", "example-api-key");
        message.put("notification_id", "101");
        message.put("uuid", "message-uuid-101");
        message.put("priority", "High");
        message.put("onclick_action", "open-link");
        message.put("url", "https://example.com/sale");
        message.put("buttons", "["
                + "{\"uuid\":\"sms-button\",\"url\":\"+15550100\",\"title\":\"Text us\",\"content\":\"I want the sale\",\"onclick_action\":\"4\",\"complete_url\":\"\"},"
                + "{\"uuid\":\"call-button\",\"url\":\"+15550199\",\"title\":\"Call us\",\"content\":\"\",\"onclick_action\":\"3\",\"complete_url\":\"\"}]");

        NotificationHelper helper = new NotificationHelper();
        System.out.println("isRalterelMessage: " + helper.isRalterelMessage(app, message));
        helper.showNotification(app, message);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (int i = 0; i < 500 && notification == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(manager).getNotification(101);
            Thread.sleep(10);
        }
        System.out.println("posted: title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ", text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                + ", channel=" + notification.getChannelId());
        for (Notification.Action action : notification.actions) {
            System.out.println("button: " + action.title);
        }

        // 3. A message for another app's key.
        Map<String, String> foreign = new HashMap<>(message);
        foreign.put("api_key", "someone-elses-key");
        System.out.println("isRalterelMessage with another api_key: " + helper.isRalterelMessage(app, foreign));

        // 4. Taps on the notification and on its first button.
        System.out.println("tap notification: started " + describe(tap(notification.contentIntent)));
        System.out.println("tap first button: started " + describe(tap(notification.actions[0].actionIntent)));
    }

    private Intent tap(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(NotificationActivity.class, tapped).create();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String describe(Intent intent) {
        return intent.getAction() + " " + intent.getData() + " extras=" + intent.getExtras();
    }
}
