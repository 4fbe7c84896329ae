package io.unico.sdk.capture;

/**
 * What {@link Launcher} starts. No file shows what that is: the target is a class of the SDK set in
 * {@link #current}; nothing sets one in this copy.
 */
public abstract class LaunchTarget {
    public static LaunchTarget current;

    public static void start() {
        current.launch();
    }

    protected abstract void launch();
}
