package io.unico.sdk.capture;

/**
 * What {@link SessionInitializer} prepares when the capture preparation feature is on. No file shows
 * what that is: the preparation is a class of the SDK set in {@link #current}; nothing sets one in
 * this copy.
 */
public abstract class CapturePreparation {
    public static CapturePreparation current;

    public static void prepare() {
        current.run();
    }

    protected abstract void run();
}
