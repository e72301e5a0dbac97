package com.ralterel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** Static state lives on between tests in one sandbox: each test starts from here. */
class TestSupport {
    static final String API_KEY = "app-api-key";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() {
        MetadataReader.instance = null;
        RalterelUtils.apiKey = null;
        RalterelUtils.websiteId = 0;
        RalterelClient.configuration = null;
    }

    /** Gives the app the meta-data that its manifest would hold. */
    static void setMetaData(Bundle metaData) {
        // Edits the package info that Robolectric's package manager holds, so later meta-data
        // lookups for this package return this bundle.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.applicationInfo.metaData = metaData;
    }

    static Bundle appMetaData() {
        Bundle metaData = new Bundle();
        metaData.putString("com.ralterel.sdk.metadata.API_KEY", API_KEY);
        metaData.putInt("com.ralterel.sdk.metadata.WEBSITE_ID", 42);
        return metaData;
    }

    /** Idles the main looper until the background work has handed it its callbacks. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Stops after 500 rounds of at least 10 ms, about five seconds, without failing; callers
        // must check the condition themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
