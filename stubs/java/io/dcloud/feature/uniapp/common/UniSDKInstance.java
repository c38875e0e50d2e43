package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * Stand-in for the JS app host's SDK instance: it holds the host's context, usually its Activity.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
