/*
 * Static entry point that only forwards to LaunchTarget.start, with no arguments and no state.
 */
package io.unico.sdk.capture;

public final class Launcher {
    public static void launch() {
        LaunchTarget.start();
    }
}
