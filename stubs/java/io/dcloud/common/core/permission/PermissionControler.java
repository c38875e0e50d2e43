package io.dcloud.common.core.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Stand-in for the JS app host's permission helper: asks Android for the permissions. The answer
 * reaches the module through the host's onRequestPermissionsResult.
 */
public class PermissionControler {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
