package com.ralterel.sdk;

import static com.ralterel.sdk.TestSupport.API_KEY;
import static com.ralterel.sdk.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private static final String LONG_BODY = "A body of fifty characters, or more, gets big text";
    private final String[] clicked = new String[1];
    private RalterelConfiguration configuration;
    private HttpServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.setMetaData(TestSupport.appMetaData());
        configuration = new RalterelConfiguration();
        configuration.setNotificationClickListener(uuid -> clicked[0] = uuid);
        RalterelClient.initialize(app(), configuration);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    private static Map<String, String> message(String id, String priority, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Title " + id);
        data.put("body", body);
        data.put("api_key", API_KEY);
        data.put("notification_id", id);
        data.put("uuid", "uuid-" + id);
        data.put("priority", priority);
        data.put("onclick_action", "open-link");
        data.put("url", "https://example.com/news");
        data.put("buttons", "[]");
        return data;
    }

    private static Notification show(Map<String, String> data) throws InterruptedException {
        new NotificationHelper().showNotification(app(), data);
        int id = Integer.parseInt(data.get("notification_id"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.idleUntil(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    /** Serves a PNG of the given size under /icon and /image, and 404 elsewhere. */
    private String serveImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = !exchange.getRequestURI().getPath().equals("/missing");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) png.writeTo(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void showNotificationPostsTitleBodyAndHighChannel() throws Exception {
        Map<String, String> data = message("1", "High", "Short body");
        data.remove("buttons");
        Notification notification = show(data);
        assertEquals("Title 1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Short body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(configuration.getHighPriorityChannel(), notification.getChannelId());
        assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void lowPriorityAndLongBodyGetLowChannelAndBigText() throws Exception {
        Notification notification = show(message("2", "Low", LONG_BODY));
        assertEquals(configuration.getLowPriorityChannel(), notification.getChannelId());
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void validButtonsBecomeActionsAndOneLackingAKeyIsSkipped() throws Exception {
        Map<String, String> data = message("3", "High", "Buttons");
        data.put("buttons", "[{\"uuid\":\"b1\",\"url\":\"+15550100\",\"title\":\"Call\",\"content\":\"\","
                + "\"onclick_action\":\"3\",\"complete_url\":\"\"},"
                + "{\"uuid\":\"b2\",\"title\":\"No url\",\"content\":\"\",\"onclick_action\":\"0\",\"complete_url\":\"\"}]");
        Notification notification = show(data);
        assertEquals(1, notification.actions.length);
        assertEquals("Call", notification.actions[0].title.toString());
    }

    @Test
    public void servedIconAndImageBecomeLargeIconAndBigPicture() throws Exception {
        String base = serveImages();
        Map<String, String> data = message("4", "High", "Pictures");
        data.put("icon", base + "/icon");
        data.put("image", base + "/image");
        Notification notification = show(data);
        assertNotNull(notification.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void failedImageStillPostsTheNotification() throws Exception {
        Map<String, String> data = message("5", "High", "Broken image");
        data.put("image", serveImages() + "/missing");
        Notification notification = show(data);
        assertEquals("Title 5", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    /** Sends the PendingIntent as a tap would and lets NotificationActivity run; returns what it started. */
    private static Intent tap(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        Intent tapped = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(NotificationActivity.class, tapped).create();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void tappingNotificationAndButtonStartsTheirActions() throws Exception {
        Map<String, String> data = message("6", "High", "Tap me");
        data.put("buttons", "[{\"uuid\":\"b1\",\"url\":\"+15550100\",\"title\":\"SMS\",\"content\":\"Hello\","
                + "\"onclick_action\":\"4\",\"complete_url\":\"\"}]");
        Notification notification = show(data);

        Intent link = tap(notification.contentIntent);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/news"), link.getData());
        assertEquals("uuid-6", clicked[0]);

        Intent sms = tap(notification.actions[0].actionIntent);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:+15550100"), sms.getData());
        assertEquals("Hello", sms.getStringExtra("sms_body"));
        assertEquals("b1", clicked[0]);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(6));
    }
}
