// Stand-in for React Native: DefaultReactNativeHost.
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {

    protected DefaultReactNativeHost(Application application) {
        super(application);
    }

    /**
     * Whether dev mode (the dev menu, loading JavaScript from the packager) is on. React Native
     * declares it, abstract, on ReactNativeHost; this stand-in gives it a default here.
     */
    public boolean getUseDeveloperSupport() {
        return false;
    }

    /** Whether the new architecture is on. Nothing in this stand-in reads it. */
    protected boolean isNewArchEnabled() {
        return true;
    }
}
