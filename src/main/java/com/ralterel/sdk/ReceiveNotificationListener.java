package com.ralterel.sdk;

/**
 * Implemented by the app to learn which message was received.
 */
public interface ReceiveNotificationListener {
    void onReceiveNotification(String messageId);
}
