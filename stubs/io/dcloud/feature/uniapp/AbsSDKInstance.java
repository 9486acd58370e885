package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for uni-app's page instance, which the host hands each module:
 * its context, and the global events it passes on to the app's JavaScript.
 */
public class AbsSDKInstance {
    Context context;
    BiConsumer<String, Map<String, ?>> globalEventListener;

    public AbsSDKInstance(Context context, BiConsumer<String, Map<String, ?>> globalEventListener) {
        this.context = context;
        this.globalEventListener = globalEventListener;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, ?> params) {
        globalEventListener.accept(eventName, params);
    }
}
