package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class StreamCursor {
    public char current;
    public int index;
    public int shift;
    public char value;
}
