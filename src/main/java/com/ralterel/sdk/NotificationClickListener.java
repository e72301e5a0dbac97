package com.ralterel.sdk;

/**
 * Implemented by the app to learn which notification was tapped.
 */
public interface NotificationClickListener {
    void onClickNotification(String uuid);
}
