package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class PairState {
    public char current;
    public char first;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int key;
    public char second;
    public int secondColumn;
    public int secondRow;
    public int shift;
}
