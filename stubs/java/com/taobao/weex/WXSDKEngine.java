package com.taobao.weex;

import android.content.Intent;

/**
 * Stand-in for the JS app host's engine (the host is not served): only the module base class that
 * the modules extend. The host sets the SDK instance and forwards its Activity's results.
 */
public class WXSDKEngine {
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        public abstract void destroy();
    }
}
