// Stand-in for React Native: ReactActivityDelegate. It takes the host from the application and
// tells the React context which activity is current.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    public ReactApplicationContext getReactContext() {
        return getReactNativeHost().getReactApplicationContext();
    }

    protected void onCreate(Bundle savedInstanceState) {
        getReactContext();
    }

    protected void onResume() {
        getReactContext().onHostResume(activity);
    }

    protected void onPause() {
        getReactContext().onHostPause(activity);
    }
}
