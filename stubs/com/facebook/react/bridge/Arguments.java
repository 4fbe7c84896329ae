// Stand-in for React Native: makes the maps that native code hands to JavaScript; each is a plain
// map of its values, in the order they were put.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new ValueMap();
    }

    private static final class ValueMap extends LinkedHashMap<String, Object> implements WritableMap {

        @Override
        public void putString(String key, String value) {
            put(key, value);
        }
    }
}
