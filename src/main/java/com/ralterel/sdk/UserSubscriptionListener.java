package com.ralterel.sdk;

/**
 * Implemented by the app to receive the user's Ralterel token once subscribed.
 */
public interface UserSubscriptionListener {
    void onUserSubscribed(String ralterelToken);
}
