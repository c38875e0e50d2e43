package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/**
 * Stand-in for the JS app host's module base class (the host is not served). The host sets the
 * SDK instance and forwards its Activity's results; the module overrides what it needs.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityDestroy() {
    }
}
