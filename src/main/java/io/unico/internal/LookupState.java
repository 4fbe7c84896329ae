package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class LookupState {
    public char current;
    public int index;
    public int length;
    public int shift;
}
