/*
 * Passes a received notification's message_id extra to the configured receive listener, and does
 * nothing when no listener is set.
 */
package com.ralterel.sdk;

import android.content.Intent;

public class ReceiveNotificationHandler implements IntentListener {
    @Override
    public void handle(Intent intent) {
        if (RalterelClient.configuration.getReceiveNotificationListener() != null)
            RalterelClient
                    .configuration
                    .getReceiveNotificationListener()
                    .onReceiveNotification(intent.getStringExtra("message_id"));
    }
}
