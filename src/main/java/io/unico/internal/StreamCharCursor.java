package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class StreamCharCursor {
    public char getVerticalPosition;
    public int setX;
}
