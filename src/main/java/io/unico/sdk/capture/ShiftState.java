package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class ShiftState {
    public int count;
    public char current;
    public int index;
    public int length;
    public int offset;
    public int position;
    public char previous;
    public int shift;
    public char source;
}
