/*
 * Registers this app's three native modules with React Native so JavaScript can reach them by
 * their getName values. It adds no custom views, and MainApplication adds this package to the
 * host's list.
 */
package br.newm.afvconsorcio3;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new list with new module instances, each bound to the given context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AppNativeModule(reactContext));
        modules.add(new AppSplashScreenModule(reactContext));
        modules.add(new UnicoCheckModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
