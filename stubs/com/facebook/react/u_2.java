// Stand-in for React Native: ReactNativeHost. It makes the React context once, with the native
// modules of every package the application lists.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class u_2 {

    private final Application application;
    private ReactApplicationContext reactContext;

    protected u_2(Application application) {
        this.application = application;
    }

    /** The packages whose native modules JavaScript can call. */
    protected abstract List<ReactPackage> i();

    /** The JavaScript main module's name. */
    protected String f() {
        return "index.android";
    }

    public ReactApplicationContext getReactApplicationContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : i()) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    reactContext.addNativeModule(module);
                }
            }
        }
        return reactContext;
    }
}
