package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class StringDecodeState {
    public char current;
    public int index;
    public int left;
    public int position;
    public char previous;
    public int right;
}
