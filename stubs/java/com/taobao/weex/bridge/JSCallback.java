package com.taobao.weex.bridge;

/**
 * Stand-in for the JS app host's callback: invoke hands a value back to the JS caller.
 */
public interface JSCallback {
    void invoke(Object data);
}
