package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class CharDecodeState {
    public int count;
    public char current;
    public int cursor;
    public int index;
    public int left;
    public int length;
    public int position;
    public char previous;
    public int right;
    public int rotation;
    public int shift;
}
