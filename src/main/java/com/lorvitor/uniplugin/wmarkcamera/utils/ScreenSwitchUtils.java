/*
 * Process-wide singleton around an OrientationEventListener. getInstance creates it once and may
 * swap the listener; start resets the status and enables sensor callbacks, and stop disables them.
 * Raw degrees are grouped into four quarter turns, and only changes are forwarded.
 */
package com.lorvitor.uniplugin.wmarkcamera.utils;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports the device's orientation as 0 (upright), 1 (turned 90° clockwise), 2 (upside down) or
 * 3 (turned 270°) to its listener, once per change, between start and stop.
 */
public class ScreenSwitchUtils {
    private static ScreenSwitchUtils instance;
    private final OrientationEventListener orientationListener;
    private OrientationStatusListener statusListener;
    private int status = -1;

    public interface OrientationStatusListener {
        void onStatus(int status);
    }

    private ScreenSwitchUtils(Context context) {
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Adding 45 centres each group on a right angle: 30 gives 75/90 = 0, 60 gives
                // 105/90 = 1, and 340 gives 385/90 = 4, which the modulo folds back to 0.
                int newStatus = ((orientation + 45) / 90) % 4;
                if (newStatus != status) {
                    status = newStatus;
                    if (statusListener != null) {
                        statusListener.onStatus(status);
                    }
                }
            }
        };
    }

    /** A null listener keeps the one set before. */
    public static ScreenSwitchUtils getInstance(Context context, OrientationStatusListener listener) {
        if (instance == null) {
            // The application context keeps the singleton from holding an Activity.
            instance = new ScreenSwitchUtils(context.getApplicationContext());
        }
        if (listener != null) {
            instance.statusListener = listener;
        }
        return instance;
    }

    public void start(Activity activity) {
        // With -1, the first reading after start always reaches the listener, even if it equals
        // the status before stop.
        status = -1;
        orientationListener.enable();
    }

    public void stop() {
        orientationListener.disable();
    }
}
