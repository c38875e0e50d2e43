package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for the JS app host's SDK instance: it holds the host's context, usually its Activity.
 */
public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
