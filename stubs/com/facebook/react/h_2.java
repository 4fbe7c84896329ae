// Stand-in for React Native: PackageList, the packages linked from node_modules. None are linked
// in this stand-in, so the list starts empty and the application adds its own.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class h_2 {

    public h_2(u_2 reactNativeHost) {
    }

    public List<v_2> a() {
        return new ArrayList<>();
    }
}
