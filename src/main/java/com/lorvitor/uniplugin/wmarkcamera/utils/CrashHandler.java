/*
 * Singleton default uncaught-exception handler. init stores the package name and installs the
 * singleton, keeping the previous default handler. Each uncaught exception is then logged and
 * passed on.
 */
package com.lorvitor.uniplugin.wmarkcamera.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the app's package, then hands it on to the handler that was in
 * place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String packageName;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        packageName = context.getPackageName();
        // Keeps a second init from storing this handler as its own predecessor, which would make
        // uncaughtException call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", packageName + " crashed in " + thread.getName(), ex);
        // Without a previous handler the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
