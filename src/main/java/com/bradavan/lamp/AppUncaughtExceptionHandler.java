/*
 * Logs an uncaught exception with its thread's name, then passes it to the earlier default
 * handler; getInstance builds the single instance lazily under the class lock.
 */
package com.bradavan.lamp;

import com.bradavan.lamp.utils.Init;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static AppUncaughtExceptionHandler instance;
    /**
     * Read in the constructor, before this instance can be installed, so it is never this handler
     * itself; null when no default existed.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public static synchronized AppUncaughtExceptionHandler getInstance() {
        if (instance == null) {
            instance = new AppUncaughtExceptionHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Init.showLog("AppUncaughtException", t.getName() + ": " + e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
