/*
 * Passes a notification click to the configured click listener with the intent's uuid extra, and
 * does nothing when no listener is set.
 */
package com.ralterel.sdk;

import android.content.Intent;

public class NotificationClickHandler implements IntentListener {
    @Override
    public void handle(Intent intent) {
        if (RalterelClient.configuration.getNotificationClickListener() != null)
            RalterelClient
                    .configuration
                    .getNotificationClickListener()
                    .onClickNotification(intent.getStringExtra("uuid"));
    }
}
