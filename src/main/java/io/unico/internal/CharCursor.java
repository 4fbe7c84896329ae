package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class CharCursor {
    public char current;
    public int index;
    public int key;
    public int shift;
}
