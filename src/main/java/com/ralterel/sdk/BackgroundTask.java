package com.ralterel.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands its result or error to callbacks on the main thread.
 * All state is touched on the main thread only, so a result that is ready before its callback is
 * registered still reaches it.
 */
public class BackgroundTask<T> {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean done;
    private T result;
    private Exception error;
    private SuccessCallback<T> successCallback;
    private ErrorCallback errorCallback;

    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    public interface ErrorCallback {
        Object onError(Exception error);
    }

    public static <T> BackgroundTask<T> execute(Callable<T> work) {
        BackgroundTask<T> task = new BackgroundTask<>();
        executor.execute(() -> {
            try {
                T value = work.call();
                mainHandler.post(() -> task.finish(value, null));
            } catch (Exception e) {
                mainHandler.post(() -> task.finish(null, e));
            }
        });
        return task;
    }

    public BackgroundTask<T> onSuccess(SuccessCallback<T> callback) {
        mainHandler.post(() -> {
            successCallback = callback;
            deliver();
        });
        return this;
    }

    public BackgroundTask<T> onError(ErrorCallback callback) {
        mainHandler.post(() -> {
            errorCallback = callback;
            deliver();
        });
        return this;
    }

    private void finish(T value, Exception e) {
        done = true;
        result = value;
        error = e;
        deliver();
    }

    private void deliver() {
        if (!done) {
            return;
        }
        if (error == null && successCallback != null) {
            SuccessCallback<T> callback = successCallback;
            successCallback = null;
            callback.onSuccess(result);
        } else if (error != null && errorCallback != null) {
            ErrorCallback callback = errorCallback;
            errorCallback = null;
            callback.onError(error);
        }
    }
}
