package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class DeltaCursor {
    public int count;
    public char current;
    public int index;
    public int key;
    public int left;
    public int length;
    public int position;
    public char previous;
    public int right;
}
