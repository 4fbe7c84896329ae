package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class SegmentCipherState {
    public int count;
    public char current;
    public int position;
    public char previous;
}
