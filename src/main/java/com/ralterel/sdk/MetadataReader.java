/*
 * Reads the website id and API key from a package item's manifest meta-data through one shared
 * reader, and each getter throws a RuntimeException when its value is absent.
 */
package com.ralterel.sdk;

import android.content.pm.PackageItemInfo;

public class MetadataReader {
    public static MetadataReader instance = null;
    public PackageItemInfo packageItemInfo;

    public MetadataReader(PackageItemInfo packageItemInfo) {
        this.packageItemInfo = packageItemInfo;
    }

    /**
     * The first call fixes the reader, and later calls return it and ignore their argument.
     */
    public static MetadataReader getInstance(PackageItemInfo pItemInfo) {
        if (instance == null) {
            instance = new MetadataReader(pItemInfo);
        }
        return instance;
    }

    public int getWebsiteId() {
        int websiteId = packageItemInfo.metaData.getInt("com.ralterel.sdk.metadata.WEBSITE_ID");
        // Bundle.getInt gives 0 for a missing key, so 0 is treated as absent.
        if (websiteId == 0) {
            throw new RuntimeException("Error read MetaData : did you forget to add MetaData to manifest?");
        }
        return websiteId;
    }

    public String getApiKey() {
        String apiKey = packageItemInfo.metaData.getString("com.ralterel.sdk.metadata.API_KEY");
        if (apiKey == null) {
            throw new RuntimeException("Error read MetaData : did you forget to add MetaData to manifest?");
        }
        return apiKey;
    }
}
