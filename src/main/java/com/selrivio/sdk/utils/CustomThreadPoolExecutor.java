/*
 * Background tasks share four fixed threads, so further tasks wait in the pool's queue.
 * mainThreadExecutor posts each command to the main looper, so it runs later and never inline,
 * even when called on the main thread.
 */
package com.selrivio.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One pool for background work and an executor that posts to the main thread.
 */
public class CustomThreadPoolExecutor {
    public static final Executor threadPoolExecutor = Executors.newFixedThreadPool(4);

    public static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
