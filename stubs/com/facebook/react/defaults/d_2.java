// Stand-in for React Native: DefaultReactNativeHost.
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.u_2;

public abstract class d_2 extends u_2 {

    protected d_2(Application application) {
        super(application);
    }

    /** Whether the new architecture is on. */
    public boolean o() {
        return false;
    }

    /** Whether Hermes runs the JavaScript. */
    protected boolean q() {
        return true;
    }
}
