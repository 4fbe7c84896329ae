/*
 * Exposes calls to JavaScript under the name AppNativeModule: screen orientation, a device ID, RSA
 * encryption, and ending the process. The ID and encryption calls pass the stored React context to
 * DeviceSecurity. They hand the result back through a callback or a promise.
 */
package br.newm.afvconsorcio3;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AppNativeModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    AppNativeModule(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
    }

    @ReactMethod
    public void changeScreenOrientation(String screenOrientation) {
        Activity currentActivity = getCurrentActivity();
        // getCurrentActivity can be null when no activity is attached, and the orientation request
        // is then silently dropped.
        if (currentActivity == null) {
            return;
        }
        currentActivity.runOnUiThread(() -> {
            // Only the exact text "portrait" gives portrait; any other value, including
            // "Portrait", gives landscape. A null argument throws here on the UI thread.
            currentActivity.setRequestedOrientation(screenOrientation.equals("portrait") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });
    }

    @ReactMethod
    public void generateDeviceId(Callback callback) {
        callback.invoke(DeviceSecurity.getDeviceId(reactContext));
    }

    @ReactMethod
    public void rsaEncrypt(String data, Promise promise) {
        try {
            promise.resolve(DeviceSecurity.rsaEncrypt(reactContext, data));
        } catch (Exception e) {
            // DeviceSecurity reports any encryption failure as IllegalStateException, so
            // JavaScript sees a rejected promise instead of a crash.
            promise.reject(e);
        }
    }

    @ReactMethod
    public void shutDown() {
        // Ends the process at once without finishing activities, so anything not yet persisted is
        // lost.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public String getName() {
        return "AppNativeModule";
    }
}
