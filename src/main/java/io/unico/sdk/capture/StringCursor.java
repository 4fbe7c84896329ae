package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class StringCursor {
    public int index;
    public int length;
    public int position;
}
