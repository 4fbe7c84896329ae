package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class RotationCipherState {
    public char current;
    public int position;
    public int shift;
}
