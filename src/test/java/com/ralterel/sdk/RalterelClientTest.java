package com.ralterel.sdk;

import static com.ralterel.sdk.TestSupport.API_KEY;
import static com.ralterel.sdk.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RalterelClientTest {
    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.setMetaData(TestSupport.appMetaData());
    }

    private static Map<String, String> message(String apiKey) {
        Map<String, String> data = new HashMap<>();
        if (apiKey != null) data.put("api_key", apiKey);
        return data;
    }

    @Test
    public void initializeReadsMetaDataAndIsRalterelMessageChecksTheApiKey() {
        RalterelConfiguration configuration = new RalterelConfiguration();
        RalterelClient.initialize(app(), configuration);

        assertEquals(API_KEY, RalterelUtils.apiKey);
        assertEquals(42, RalterelUtils.websiteId);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(configuration.getHighPriorityChannel()));
        assertNotNull(manager.getNotificationChannel(configuration.getLowPriorityChannel()));

        NotificationHelper helper = new NotificationHelper();
        assertTrue(helper.isRalterelMessage(app(), message(API_KEY)));
        assertFalse(helper.isRalterelMessage(app(), message("other-key")));
        assertFalse(helper.isRalterelMessage(app(), message(null)));
        // A new process has no key in memory: it is reloaded from what initialize stored.
        RalterelUtils.apiKey = null;
        assertTrue(helper.isRalterelMessage(app(), message(API_KEY)));
    }

    @Test
    public void initializeWithoutMetaDataFails() {
        TestSupport.setMetaData(new Bundle());
        RuntimeException error = assertThrows(RuntimeException.class,
                () -> RalterelClient.initialize(app(), new RalterelConfiguration()));
        assertEquals("Error read MetaData : did you forget to add MetaData to manifest?", error.getMessage());
    }

    @Test
    public void receiveAndSubscribedHandlersTellTheirListeners() {
        String[] got = new String[2];
        RalterelConfiguration configuration = new RalterelConfiguration();
        configuration.setReceiveNotificationListener(messageId -> got[0] = messageId);
        configuration.setUserSubscriptionListener(token -> got[1] = token);
        RalterelClient.initialize(app(), configuration);

        new ReceiveNotificationHandler().handle(new Intent().putExtra("message_id", "m-1"));
        new UserSubscribedHandler().handle(new Intent().putExtra("ralterel_token", "t-1"));

        assertEquals("m-1", got[0]);
        assertEquals("t-1", got[1]);
    }

    @Test
    public void savedConfigLoadsBackAndABrokenOneGivesNull() {
        RalterelConfiguration configuration = new RalterelConfiguration();
        configuration.setHighPriorityChannel("high");
        configuration.setLowPriorityChannel("low");
        configuration.setFirebaseEnabled(true);
        configuration.enableLocation();
        configuration.setNotificationSmallIcon(R.drawable.notif_btn_icon_default);
        RalterelUtils.saveConfig(app(), configuration);

        RalterelConfiguration loaded = RalterelUtils.loadConfig(app());
        assertEquals("high", loaded.getHighPriorityChannel());
        assertEquals("low", loaded.getLowPriorityChannel());
        assertTrue(loaded.isFirebaseEnabled());
        assertTrue(loaded.isLocationEnabled());
        assertEquals(R.drawable.notif_btn_icon_default, loaded.getNotificationSmallIcon());

        RalterelUtils.writeFileInDir(app(), "config.txt", "{\"low_priority_channel\": ");
        assertNull(RalterelUtils.loadConfig(app()));
    }
}
