package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

/**
 * Stand-in for uni-app's native module base: the host hands each module its instance.
 */
public class UniModule {
    protected AbsSDKInstance mUniSDKInstance;

    public void setUniSDKInstance(AbsSDKInstance instance) {
        mUniSDKInstance = instance;
    }
}
