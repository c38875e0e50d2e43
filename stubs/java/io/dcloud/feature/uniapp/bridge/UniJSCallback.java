package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the JS app host's callback: invoke hands a value back to the JS caller.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
