package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class DecryptState {
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
}
