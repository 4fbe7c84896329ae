package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class ShiftDecodeState {
    public char current;
    public int index;
    public int shift;
}
