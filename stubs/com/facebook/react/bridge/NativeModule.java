// Stand-in for React Native: NativeModule, found by JavaScript under its name.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
