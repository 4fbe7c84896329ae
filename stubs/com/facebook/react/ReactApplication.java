// Stand-in for React Native: ReactApplication, the application that owns the host.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
