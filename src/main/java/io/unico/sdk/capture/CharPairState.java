package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class CharPairState {
    public char current;
    public char first;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int position;
    public char previous;
    public char second;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
}
