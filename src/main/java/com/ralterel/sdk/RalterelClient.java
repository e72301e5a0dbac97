package com.ralterel.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The SDK's entry point: the app calls {@link #initialize} once before using the SDK.
 */
public class RalterelClient {
    public static RalterelConfiguration configuration;

    /**
     * Keeps and saves the configuration, reads the app's API key and website id from its manifest
     * meta-data, and creates the configuration's notification channels.
     */
    public static void initialize(Context context, RalterelConfiguration configuration) {
        RalterelClient.configuration = configuration;
        RalterelUtils.saveConfig(context, configuration);

        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        MetadataReader metadataReader = MetadataReader.getInstance(applicationInfo);
        RalterelUtils.apiKey = metadataReader.getApiKey();
        RalterelUtils.websiteId = metadataReader.getWebsiteId();
        context.getSharedPreferences("name", Context.MODE_PRIVATE).edit()
                .putString("api_key", RalterelUtils.apiKey)
                .apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(
                    configuration.getHighPriorityChannel(), "High priority",
                    NotificationManager.IMPORTANCE_HIGH));
            notificationManager.createNotificationChannel(new NotificationChannel(
                    configuration.getLowPriorityChannel(), "Low priority",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }
}
