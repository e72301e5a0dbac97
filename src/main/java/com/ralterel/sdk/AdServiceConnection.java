package com.ralterel.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Connection to the advertising id service; its binder is queued for
 * {@link RalterelUtils#fetchAdvertisingId}.
 */
public class AdServiceConnection implements ServiceConnection {
    public boolean retrieved = false;
    public final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binderQueue.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
