package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class StreamCipherState {
    public char first;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int key;
    public int position;
    public char second;
    public int secondColumn;
    public int secondRow;
    public char value;
}
