package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for uni-app's callback into the app's JavaScript.
 */
public interface UniJSCallback {
    // answers the JavaScript and keeps the callback for further answers
    void invokeAndKeepAlive(Object data);
}
