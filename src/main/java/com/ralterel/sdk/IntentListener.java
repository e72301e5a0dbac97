package com.ralterel.sdk;

import android.content.Intent;

/**
 * Handles an intent that carries a Ralterel event.
 */
public interface IntentListener {
    void handle(Intent intent);
}
