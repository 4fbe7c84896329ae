package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class ReverseCipherState {
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int left;
    public int length;
    public int offset;
    public int position;
    public int right;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
}
