package com.ralterel.sdk;

import android.content.Intent;

public class UserSubscribedHandler implements IntentListener {
    @Override
    public void handle(Intent intent) {
        String ralterelToken = intent.getStringExtra("ralterel_token");
        // Configuration must already be set; the listener, when present, receives the ralterel_token
        // extra.
        if (RalterelClient.configuration.getUserSubscriptionListener() != null)
            RalterelClient
                    .configuration
                    .getUserSubscriptionListener()
                    .onUserSubscribed(ralterelToken);
    }
}
