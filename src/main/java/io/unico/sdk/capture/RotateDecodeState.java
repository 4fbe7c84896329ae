package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class RotateDecodeState {
    public char dispatchDisplayHint;
    public int getDrawableState;
    public int setX;
}
