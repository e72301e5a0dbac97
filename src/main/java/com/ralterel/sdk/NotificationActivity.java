package com.ralterel.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Target of every tap on a notification or its buttons: tells the app, starts what the
 * onclick_action extra names, cancels the notification and finishes without showing a screen.
 */
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        new NotificationClickHandler().handle(intent);

        String action = intent.getStringExtra("onclick_action");
        String address = intent.getStringExtra("final_address");
        Intent target;
        if ("open-link".equals(action) || "open-telegram-channel".equals(action)
                || "join-telegram-channel".equals(action)) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        } else if ("open-call".equals(action)) {
            target = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + address));
        } else if ("open-sms".equals(action)) {
            target = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
            target.putExtra("sms_body", intent.getStringExtra("notification_content"));
        } else if ("open-activity".equals(action)) {
            target = new Intent().setClassName(this, address);
            target.putExtra("json", intent.getStringExtra("json"));
        } else {
            // "open-app", like any other action, opens the app.
            target = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (target != null) {
                target.putExtra("json", intent.getStringExtra("json"));
            }
        }
        if (target != null) {
            startActivity(target);
        }

        // Button taps don't auto-cancel the notification.
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(intent.getIntExtra("notification_id", 0));
        finish();
    }
}
