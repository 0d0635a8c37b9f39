/*
 * Holds one cached thread pool for the whole process, created when the class loads; it reuses idle
 * threads and creates new ones as needed, with no upper bound on their number.
 */
package com.android.custom.dianchang.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's pool for background work.
 */
public final class ThreadManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static ExecutorService getThreadPool() {
        return POOL;
    }
}
