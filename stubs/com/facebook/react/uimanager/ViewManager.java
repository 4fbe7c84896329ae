// Stand-in for React Native: ViewManager, a native view that JavaScript can use.
package com.facebook.react.uimanager;

public abstract class ViewManager {

    public abstract String getName();
}
