package com.ralterel.sdk;

import static com.ralterel.sdk.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.google.android.gms.ads.identifier.AdvertisingIdServiceStub;

import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RalterelUtilsTest {
    private static final String TOKEN_ID = "123e4567-e89b-12d3-a456-426614174000";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static void storeToken(String apiKey, String tokenId) {
        TokenVerifier verifier = new TokenVerifier();
        app().getSharedPreferences("Ralterel", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", verifier.md5(apiKey) + " " + verifier.md5(tokenId)).commit();
    }

    @Test
    public void tokenVerifierAcceptsOnlyTheStoredKeyAndUuidToken() {
        TokenVerifier verifier = new TokenVerifier();
        storeToken("key", TOKEN_ID);
        assertTrue(verifier.isValidToken(app(), "key", TOKEN_ID));
        assertFalse(verifier.isValidToken(app(), "other-key", TOKEN_ID));
        assertFalse(verifier.isValidToken(app(), "key", "223e4567-e89b-12d3-a456-426614174000"));

        storeToken("key", "not-a-uuid");
        assertFalse(verifier.isValidToken(app(), "key", "not-a-uuid"));
    }

    @Test
    public void fetchAdvertisingIdReadsTheServiceAndRefusesTheMainThread() throws Exception {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app().getPackageManager()).installPackage(playStore);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdServiceStub("ad-id-1", true));

        FutureTask<AdvertisingIdInfo> fetch = new FutureTask<>(() -> RalterelUtils.fetchAdvertisingId(app()));
        new Thread(fetch).start();
        TestSupport.idleUntil(fetch::isDone);
        AdvertisingIdInfo info = fetch.get();
        assertEquals("ad-id-1", info.id);
        assertTrue(info.limitAdTracking);

        assertThrows(IllegalStateException.class, () -> RalterelUtils.fetchAdvertisingId(app()));
    }

    @Test
    public void downscaleBitmapCoversTheBox() {
        Bitmap bitmap = RalterelUtils.downscaleBitmap(Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888));
        assertEquals(1800, bitmap.getWidth());
        assertEquals(1200, bitmap.getHeight());
    }

    @Test
    public void writtenFileReadsBackAndAMissingOneGivesNull() {
        RalterelUtils.writeFileInDir(app(), "dir/data.txt", "stored text");
        assertEquals("stored text", RalterelUtils.readFile(app(), "dir/data.txt"));
        assertNull(RalterelUtils.readFile(app(), "missing.txt"));
    }
}
