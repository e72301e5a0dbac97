/*
 * Turns a push message's string map into an Android notification and posts it, and checks by
 * api_key whether a message belongs to this SDK. showNotification reads the message fields, builds
 * the tap PendingIntent through buildPendingIntent, picks channel and priority, may wake the
 * screen, and adds action buttons from a JSON array. It then loads the icon and image on a
 * background task and hands the builder to sendNotification whether loading succeeds or fails.
 * sendNotification adds the small icon, vibration and lights and posts under the message's
 * notification_id. All instances share one lazily created ImageCache and read settings from
 * RalterelClient.configuration.
 */
package com.ralterel.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * Payload keys of Ralterel notification messages.
     */
    public static String[] payloadKeys =
            new String[]{"body", "title", "api_key", "website_id", "buttons"
                    , "icon", "image", "onclick_action", "complete_url"
                    , "url", "priority"};
    /**
     * LOG identifier.
     */
    private static final String TAG = "NotificationUtils";
    /**
     * The {@link ResourceCache} instance.
     */
    public final ResourceCache cache;

    /**
     * Creates a new instance of {@code NotificationHelper}
     * It uses the {@link ImageCache} as the default cache
     * implementation.
     */
    public NotificationHelper() {
        // Double-checked locking creates the shared ImageCache once, so every helper uses the same
        // cache instance.
        if (ImageCache.instance == null) {
            synchronized (ImageCache.class) {
                if (ImageCache.instance == null) {
                    ImageCache.instance = new ImageCache();
                }
            }
        }
        // The field is typed as ResourceCache, but showNotification casts it to ImageCache, so it
        // must stay an ImageCache.
        cache = ImageCache.instance;
    }

    /**
     * Used to build notification intents.
     *
     * @param context           application context.
     * @param onclickAction     notification onclick action.
     * @param notificationId    notification ID.
     * @param url               notification url.
     * @param completeUrl       complete url variable.
     * @param notificationBody  notification content.
     * @param uuid              notification uuid.
     * @param jsonData          json data for notification.
     * @return built pending intent.
     */
    public final PendingIntent buildPendingIntent(
            Context context,
            String onclickAction,
            int notificationId,
            String url,
            String completeUrl,
            String notificationBody,
            String uuid,
            String jsonData) {

        // NotificationActivity reads these extras when the user taps; the url travels under the
        // key final_address.
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("onclick_action", onclickAction);
        intent.putExtra("final_address", url);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("notification_content", notificationBody);
        intent.putExtra("complete_url", completeUrl);
        intent.putExtra("json", jsonData);

        // Extras alone don't make PendingIntents distinct, so a random request code keeps this
        // intent from reusing an earlier one's extras for the same activity.
        return PendingIntent.getActivity(context, new Random().nextInt(543254),
                intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds and displays a notification with the given message data.
     *
     * @param context current application context.
     * @param data    notification message data.
     */
    public void showNotification(Context context, Map data) {
        NotificationCompat.Builder builder;
        RalterelConfiguration config;

        // Falls back to a default configuration when the client was never initialized, so the
        // channel lookup below still has values.
        if (RalterelClient.configuration == null)
            config = new RalterelConfiguration();
        else
            config = RalterelClient.configuration;

        /* ----------------- Notification Intent Data ---------------------- */
        String notificationId = (String) data.get("notification_id");
        // Every value is cast to String, so a non-string value in the map throws
        // ClassCastException here.
        String url = (String) data.get("url");
        String onclickAction = (String) data.get("onclick_action");
        String content = (String) data.get("notification_content");
        String completeUrl = (String) data.get("complete_url");
        String priority = (String) data.get("priority");
        String notificationUuid = (String) data.get("uuid");
        /* ----------------------------------------------------------------- */

        Logger.info(TAG, data.toString());

        // An absent content becomes the empty string, so the notification_content extra is never
        // null.
        if (content == null) {
            content = "";
        }

        // Integer.parseInt throws NumberFormatException when notification_id is missing or not
        // numeric, so nothing is built or shown for such a message.
        PendingIntent intent = buildPendingIntent(
                context, onclickAction, Integer.parseInt(notificationId), url,
                completeUrl, content, notificationUuid,
                (String) data.get("json"));

        String title = (String) data.get("title");
        String body = (String) data.get("body");

        // These assertions run only when assertions are enabled; otherwise a null priority throws
        // NullPointerException at the channel check below.
        assert title != null;
        assert body != null;
        assert priority != null;

        String channelId;

        // "High" in any letter case selects the high-priority channel; every other value,
        // including "Low" or an unknown word, uses the low-priority channel.
        if (priority.equalsIgnoreCase("High")) {
            channelId = config.getHighPriorityChannel();
        } else {
            channelId = config.getLowPriorityChannel();
        }

        Logger.info(TAG, "channel id: " + channelId);

        // The channel decides importance, sound and vibration on Android 8 and later.
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);

        // A body of 50 or more characters gets an expandable BigTextStyle with the same title,
        // while a 49-character body keeps the default style. A loaded image later replaces this
        // style.
        if (body.length() >= 50) {
            Logger.info(TAG, "big text");
            builder.setContentText(body);
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
            );
        }

        int currentapiVersion = Build.VERSION.SDK_INT;
        // setPriority matters before notification channels exist; only "High" and "Low" set it,
        // and other values keep the builder's default priority.
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            if (priority.equalsIgnoreCase("High")) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            } else if (priority.equalsIgnoreCase("Low")) {
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
            }
        }

        if (intent != null) {
            builder.setContentIntent(intent);
        }

        String light_up_screen = (String) data.get("light_up_screen");
        // Only a light_up_screen value of "true" in any case wakes the device, and only while the
        // screen is off.
        if(light_up_screen != null && light_up_screen.equalsIgnoreCase("true")) {
            if (!((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on; the timeout releases this lock after
                // 10 seconds even though the variable is reassigned below.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(
                        (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
                        "ralterel::wakelog");
                wakeLock.acquire(10 * 1000L /*10 seconds*/);

                // A second, partial lock keeps the CPU running for the same 10 seconds and also
                // releases itself by timeout.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ralterel::wakelog");
                wakeLock.acquire(10*1000L /*10 seconds*/);
            }
        }

        // A message without a buttons value gets no buttons.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT_WATCH && data.get("buttons") != null) {
            try {
                // Malformed JSON or a non-object element throws, and the outer catch stops adding
                // buttons; buttons added before the failure stay on the builder.
                JSONArray buttons = new JSONArray((String) data.get("buttons"));
                for (int num = 0; num < buttons.length(); num++) {
                    int notificationIdInt = Integer.parseInt(notificationId);
                    JSONObject buttonBundle = buttons.getJSONObject(num);
                    String uuid;
                    String btnUrl;
                    String btnTitle;
                    String btnContent;
                    String btnAction;
                    String btnCompleteUrl;
                    // A button needs all six string fields; if any is missing, only that button is
                    // skipped and the loop goes on.
                    try {
                        uuid = buttonBundle.getString("uuid");
                        btnUrl = buttonBundle.getString("url");
                        btnTitle = buttonBundle.getString("title");
                        btnContent = buttonBundle.getString("content");
                        btnAction = buttonBundle.getString("onclick_action");
                        btnCompleteUrl = buttonBundle.getString("complete_url");
                    } catch (JSONException e) {
                        Logger.info(TAG, "button signature is wrong");
                        continue;
                    }
                    String actionStr;
                    // Maps the numeric action code to the action name NotificationActivity
                    // expects; for example "3" gives open-call, while "1" and any unlisted code
                    // give open-app.
                    switch (btnAction) {
                        case "0":
                            actionStr = "open-link";
                            break;
                        case "2":
                            actionStr = "open-activity";
                            break;
                        case "3":
                            actionStr = "open-call";
                            break;
                        case "4":
                            actionStr = "open-sms";
                            break;
                        case "5":
                            actionStr = "open-telegram-channel";
                            break;
                        case "6":
                            actionStr = "join-telegram-channel";
                            break;

                        default:
                            actionStr = "open-app";
                            break;
                    }
                    // Button intents share the notification's id and carry no json extra; each one
                    // gets its own random request code from buildPendingIntent.
                    PendingIntent btnIntent = this.buildPendingIntent(
                            context,
                            actionStr,
                            notificationIdInt,
                            btnUrl,
                            btnCompleteUrl,
                            btnContent,
                            uuid,
                            null
                    );

                    // Every button uses the same default drawable as its icon.
                    builder.addAction(
                            new NotificationCompat.Action(
                                    R.drawable.notif_btn_icon_default,
                                    btnTitle,
                                    btnIntent
                            )
                    );
                }
            } catch (JSONException e) {
                Logger.info(TAG, "Notification has no buttons");
            }
        }
        String iconURL = (String) data.get("icon");
        String imageURL = (String) data.get("image");

        // sends the notification after image is received.
        BackgroundTask.execute(() -> new Pair<>(
                ((ImageCache) cache).load(iconURL),
                ((ImageCache) cache).load(imageURL)
        )).onSuccess((pair) -> {
            // A loaded image replaces any BigTextStyle set earlier with a big-picture view that
            // shows the body as summary text.
            if (pair.second != null) {
                Bitmap bitmap = RalterelUtils.downscaleBitmap(pair.second);
                NotificationCompat.BigPictureStyle style =
                        new NotificationCompat
                                .BigPictureStyle()
                                .bigPicture(bitmap)
                                .setBigContentTitle(title)
                                .setSummaryText(body);
                builder.setStyle(style);
            }

            if (pair.first != null) {
                builder.setLargeIcon(RalterelUtils.downscaleBitmap(pair.first));
            }

            // The same notification_id is parsed again to post under the id the tap intents carry.
            sendNotification(context, builder, Integer.parseInt(notificationId));

        }).onError(error -> {
            // If loading fails, the notification is still posted, just without icon or image.
            sendNotification(context, builder, Integer.parseInt(notificationId));
            error.printStackTrace();
            return null;
        });
    }

    /**
     * Sends the built notification to Android OS.
     *
     * @param context current application context.
     * @param builder notification builder that constructs the notification.
     * @param id      notification ID.
     */
    public void sendNotification(Context context, NotificationCompat.Builder builder, int id) {
        int notificationIcon;
        // Uses the SDK's bundled small icon when the client isn't initialized; otherwise the
        // configured icon.
        if (RalterelClient.configuration == null) {
            notificationIcon = R.drawable.ralterel_notification_icon;
        } else {
            notificationIcon = RalterelClient.configuration.getNotificationSmallIcon();
        }
        Logger.info(TAG, "small icon: " + notificationIcon);

        builder.setSmallIcon(notificationIcon);
        // Vibration and a blue light blinking 1000 ms on and 300 ms off apply before Android 8;
        // after that the channel's settings govern.
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setLights(Color.BLUE, 1000, 300);

        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assert (notificationManager != null);

        Logger.info(TAG, "Sending notification to android.");
        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Returns true if {@code data} is the data of a notification message
     * from Ralterel service.
     *
     * @param context used to retrieve api key from {@link android.content.SharedPreferences}
     *                if needed.
     * @param data    data of notification message.
     */
    public boolean isRalterelMessage(Context context, Map<String, String> data) {
        boolean result = false;
        String messageApiKey = data.get("api_key");
        String localApiKey = null;

        // The key is cached in the static RalterelUtils.apiKey; when it is empty, it is reloaded
        // from the private preferences file "name" under "api_key".
        if (RalterelUtils.apiKey == null || RalterelUtils.apiKey.isEmpty()) {
            RalterelUtils.apiKey = context.getSharedPreferences("name", Context.MODE_PRIVATE)
                    .getString("api_key", null);
        }

        localApiKey = RalterelUtils.apiKey;

        // The result is false when no local key exists, when the message has no api_key, or when
        // the keys differ; only an exact match returns true.
        if (localApiKey == null) {
            Logger.error("NotificationUtils", "You must call RalterelClient.initialize() before using isRalterelMessage method");
        } else if (messageApiKey == null) {
            Logger.error("NotificationUtils", "Provide api_key from message is null, contact support!");
        } else {
            result = messageApiKey.equals(localApiKey);
            if (!result) {
                Logger.error("NotificationUtils", "Provide api_key from message is not equal to localApiKey.");
            }
        }

        return result;
    }
}
