// Stand-in for React Native: a map of values that native code fills to hand to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap {

    void putString(String key, String value);
}
