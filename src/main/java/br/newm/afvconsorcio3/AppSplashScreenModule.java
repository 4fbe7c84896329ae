/*
 * Lets JavaScript show or hide the splash dialog through the SplashScreen module by passing the
 * current activity on to SplashScreenHelper.
 */
package br.newm.afvconsorcio3;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AppSplashScreenModule extends ReactContextBaseJavaModule {

    AppSplashScreenModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void hide() {
        // The current activity may be null; the helper then falls back to the activity last passed
        // to showSplash.
        SplashScreenHelper.hideSplash(getCurrentActivity());
    }

    @ReactMethod
    public void show() {
        // With a null activity showSplash does nothing, so no dialog appears.
        SplashScreenHelper.showSplash(getCurrentActivity());
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }
}
