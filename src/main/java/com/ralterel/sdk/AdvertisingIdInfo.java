package com.ralterel.sdk;

/**
 * The advertising id and the limit ad tracking flag read by
 * {@link RalterelUtils#fetchAdvertisingId}.
 */
public class AdvertisingIdInfo {
    public final String id;
    public final boolean limitAdTracking;

    public AdvertisingIdInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }
}
