package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class KeyedTableCursor {
    public int cancel;
    public int setX;
    public int setY;
}
