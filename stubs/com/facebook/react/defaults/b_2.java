// Stand-in for React Native: DefaultNewArchitectureEntryPoint. The new architecture is off.
package com.facebook.react.defaults;

public class b_2 {

    /** Whether Fabric renders. */
    public static boolean b() {
        return false;
    }

    /** Whether the concurrent root is on. */
    public static boolean a() {
        return false;
    }
}
