// Stand-in for React Native: PackageList, the packages linked from node_modules. None are linked
// in this stand-in, so the list starts empty and the application adds its own.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
