// Stand-in for React Native: DefaultNewArchitectureEntryPoint. The new architecture is off.
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {

    /** Whether Fabric renders. */
    public static boolean getFabricEnabled() {
        return false;
    }

    /** Whether the concurrent root is on. */
    public static boolean getConcurrentReactEnabled() {
        return false;
    }
}
