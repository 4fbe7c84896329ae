package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class setDebugVisualizationsdk_8_8_0_serverBasedRelease {
    public int dispatchDisplayHint;
}
