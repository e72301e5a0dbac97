/*
 * Static helpers for the SDK: they save the configuration as JSON in the app's files directory and
 * read it back, create, read and write files there or at a given path, build API addresses, fetch
 * the advertising id from a bound service, shrink bitmaps, and pack the static token, API key and
 * website id into a map. saveConfig and loadConfig go through writeFileInDir and readFile, which
 * both resolve the file with getFileInDir, and downscaleBitmap takes its target size from
 * computeTargetSize.
 */
package com.ralterel.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RalterelUtils {
    /**
     * Static values shared across the SDK; getMetaData reads the first three at the moment it is
     * called.
     */
    public static String tokenId;
    public static String apiKey;
    public static int websiteId;
    public static RalterelCore core;

    public static void saveConfig(final Context context, final RalterelConfiguration config) {
        JSONObject object = new JSONObject();
        try {
            // These five key names must match the ones loadConfig reads, or loading fails.
            object.put("firebase_enabled", config.isFirebaseEnabled());
            object.put("high_priority_channel", config.getHighPriorityChannel());
            object.put("low_priority_channel", config.getLowPriorityChannel());
            object.put("location_enabled", config.isLocationEnabled());
            object.put("small_icon", config.getNotificationSmallIcon());
            writeFileInDir(context, "config.txt", object.toString());
        } catch (JSONException e) {
            Logger.warning("Ralterel", "Failed to save config to file");
        }
    }

    public static RalterelConfiguration loadConfig(Context context) {
        String configFile = readFile(context, "config.txt");
        if (configFile == null) {
            Logger.warning("Ralterel", "Config file not present");
            return null;
        }
        try {
            JSONObject config = new JSONObject(configFile);
            RalterelConfiguration ralterelConfiguration = new RalterelConfiguration();
            // A missing key or one of the wrong type makes getString, getBoolean or getInt throw
            // JSONException, so a partial file yields null rather than a half-filled
            // configuration.
            ralterelConfiguration.setLowPriorityChannel(config.getString("low_priority_channel"));
            ralterelConfiguration.setHighPriorityChannel(config.getString("high_priority_channel"));
            ralterelConfiguration.setFirebaseEnabled(config.getBoolean("firebase_enabled"));
            if (config.getBoolean("location_enabled")) {
                ralterelConfiguration.enableLocation();
            } else {
                ralterelConfiguration.disableLocation();
            }
            ralterelConfiguration.setNotificationSmallIcon(config.getInt("small_icon"));
            return ralterelConfiguration;
        } catch (JSONException e) {
            Logger.error("Ralterel", "Config file is broken");
            return null;
        }
    }

    /**
     * Resolves filename under the app's files directory, with appendPath encoding it as one
     * segment. With create false the File is returned even if it doesn't exist, and null comes
     * back only when createNewFile throws.
     */
    public static File getFileInDir(Context applicationContext, String filename, boolean create) {
        Uri uri = Uri.fromFile(applicationContext.getFilesDir());
        Uri fileUri = uri.buildUpon().appendPath(filename).build();
        File file = new File(fileUri.getPath());
        try {
            if (!file.exists() && create) {
                //noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }

            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFile(Context applicationContext, String filename) {
        // A missing file makes the FileInputStream constructor throw FileNotFoundException, an
        // IOException, so the method returns null.
        try (FileInputStream inputStream = new FileInputStream(getFileInDir(applicationContext, filename, false))) {
            byte[] buffer = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);

            return new String(buffer);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFileAtPath(String path, String data) {
        try (FileOutputStream outputStream = new FileOutputStream(getFileAtPath(path, true))) {
            outputStream.write(data.getBytes());
            outputStream.flush();
        } catch (FileNotFoundException e) {
            try {
                File file = getFileAtPath(path, true);
                if (file.getParentFile().mkdirs() && file.createNewFile()) {
                    writeFileAtPath(path, data);
                }
            } catch (IOException ignored) {
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Same flow as writeFileAtPath, but the target is resolved with getFileInDir inside the app's
     * files directory.
     */
    public static void writeFileInDir(Context applicationContext,
                                      String filename,
                                      String data) {
        try (FileOutputStream outputStream = new FileOutputStream(getFileInDir(applicationContext, filename, true))) {
            outputStream.write(data.getBytes());
            outputStream.flush();
        } catch (FileNotFoundException e) {
            try {
                File file = getFileInDir(applicationContext, filename, true);
                if (file.getParentFile().mkdirs() && file.createNewFile()) {
                    writeFileInDir(applicationContext, filename, data);
                }
            } catch (IOException ignored) {
            }
        } catch (IOException ignored) {
        }
    }

    public static File getFileAtPath(String path, boolean create) {
        File file = new File(path);
        try {
            if (!file.exists() && create) {
                //noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }

            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T requireNonNull(T object) {
        if (object == null) throw new NullPointerException();
        return object;
    }

    /**
     * Appends each argument as an encoded path segment to the fixed base API address and adds a
     * trailing slash, so buildApiUrl("a", "b") gives the base followed by /a/b/.
     */
    public static String buildApiUrl(String... strings) {
        Uri.Builder builder = Uri.parse("https://app.push-sdk.example/api/v1").buildUpon();
        for (String str : strings) builder = builder.appendPath(str);
        return builder.build().toString() + "/";
    }

    public static AdvertisingIdInfo fetchAdvertisingId(Context context) throws Exception {
        // take() below blocks, and bound-service callbacks arrive on the main thread, so the call
        // is refused there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        PackageManager pm = context.getPackageManager();
        //noinspection Deprecation
        pm.getPackageInfo("com.android.vending", 0);
        AdServiceConnection connection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // the connection may hand out its binder only once
            if (connection.retrieved) {
                throw new IllegalStateException();
            }
            connection.retrieved = true;
            IBinder binder = connection.binderQueue.take();

            // transaction 1 returns the advertising id
            Parcel idData = Parcel.obtain();
            Parcel idReply = Parcel.obtain();
            String id;
            try {
                // The interface token must match the service descriptor or the remote side rejects
                // the call. readException rethrows any exception the service reported.
                idData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, idData, idReply, 0);
                idReply.readException();
                id = idReply.readString();
            } finally {
                idReply.recycle();
                idData.recycle();
            }

            // transaction 2 returns the limit ad tracking flag
            Parcel trackingData = Parcel.obtain();
            Parcel trackingReply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                trackingData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction 2 takes one int argument, sent here as 1, and a nonzero reply int
                // means tracking is limited.
                trackingData.writeInt(1);
                binder.transact(2, trackingData, trackingReply, 0);
                trackingReply.readException();
                limitAdTracking = trackingReply.readInt() != 0;
            } finally {
                trackingReply.recycle();
                trackingData.recycle();
            }
            return new AdvertisingIdInfo(id, limitAdTracking);
        } finally {
            // Unbinding in finally releases the service even when a transaction throws.
            context.unbindService(connection);
        }
    }

    /**
     * Shrinks bitmap so it just covers a 1200x1200 box while keeping its aspect ratio. It encodes
     * to PNG, reads only the bounds, picks the largest power-of-two inSampleSize within the size
     * ratio, decodes again, and scales to the exact target if the result is still larger. For
     * example, 8000x4000 gives a 2400x1200 target and ratio 3.33, so sample size 2 decodes
     * 4000x2000, which is then scaled to 2400x1200.
     */
    public static Bitmap downscaleBitmap(Bitmap bitmap) {
        // convert bitmap to bytes
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // The input is recycled here, so callers must not use it after this call.
        bitmap.recycle();

        // get bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;

        int desiredWidth = RalterelUtils.computeTargetSize(
                1200,
                1200,
                actualWidth,
                actualHeight,
                ImageView.ScaleType.CENTER_CROP
        );
        // Width and height are passed swapped so the same routine yields the height.
        int desiredHeight = RalterelUtils.computeTargetSize(
                1200,
                1200,
                actualHeight,
                actualWidth,
                ImageView.ScaleType.CENTER_CROP
        );

        // get downsized bitmap optimized for a given size
        options.inJustDecodeBounds = false;

        double widthRatio = (double) actualWidth / desiredWidth;
        double heightRatio = (double) actualHeight / desiredHeight;
        double ratio = Math.min(widthRatio, heightRatio);
        float n = 1.0f;
        // Doubles n while the next power of two stays within ratio: ratio 3.33 stops at 2, and any
        // ratio below 2 keeps 1.
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        options.inSampleSize = (int) n;


        // decode again for downsized result
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        // Images already within the target are returned as decoded and never enlarged: 600x300
        // gets a 2400x1200 target and stays 600x300.
        if (bitmap != null && (bitmap.getWidth() > desiredWidth || bitmap.getHeight() > desiredHeight)) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
            bitmap.recycle();
            bitmap = scaledBitmap;
        }

        return bitmap;
    }

    /**
     * Returns the target width for an image fitted into maxWidth by maxHeight, where 0 means
     * unbounded. Calling it with width and height swapped gives the height.
     */
    public static int computeTargetSize(int maxWidth, int maxHeight, int actualWidth, int actualHeight, ImageView.ScaleType scaleType) {

        // If no dominant value at all, just return the actual.
        if ((maxWidth == 0) && (maxHeight == 0)) {
            return actualWidth;
        }

        // If ScaleType.FIT_XY fill the whole rectangle, ignore ratio.
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            if (maxWidth == 0) {
                return actualWidth;
            }
            return maxWidth;
        }

        // If only the height is given, scale the width by the same ratio.
        if (maxWidth == 0) {
            // Example: maxHeight 600 for a 400x300 image gives 400 * 2 = 800.
            return (int) (actualWidth * ((double) maxHeight / actualHeight));
        }

        if (maxHeight == 0) {
            return maxWidth;
        }

        // If both dominant values, maintain aspect ratio, respect scaleType.
        double aspectRatio = (double) actualHeight / actualWidth;

        // Calculate the size based on scaleType.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Crop must cover the box, so if the height matched to the width falls short, the
            // height is matched instead. For 4000x2000 into 1200x1200, aspect 0.5 gives 600 <
            // 1200, so the width is 1200 / 0.5 = 2400.
            double matchedH = maxWidth * aspectRatio;
            if (matchedH < maxHeight) {
                return (int) (maxHeight / aspectRatio);
            }
            return maxWidth;
        }

        // Other scale types fit inside the box, so if the height matched to the width overflows,
        // the height is matched. For 2000x4000 into 1200x1200, aspect 2 gives 2400 > 1200, so the
        // width is 600.
        double matchedH = maxWidth * aspectRatio;
        if (matchedH > maxHeight) {
            return (int) (maxHeight / aspectRatio);
        }
        return maxWidth;
    }

    /**
     * Snapshots the static token id, API key and website id as strings. A null field goes in as a
     * null value, and the map is logged at debug level.
     */
    public static HashMap<String, String> getMetaData() {
        HashMap<String, String> metaData = new HashMap<>();
        metaData.put("token_id", tokenId);
        metaData.put("api_key", apiKey);
        metaData.put("website_id", String.valueOf(websiteId));
        Logger.debug("MetaData", metaData.toString());
        return metaData;
    }
}
