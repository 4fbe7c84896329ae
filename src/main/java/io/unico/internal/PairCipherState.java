package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class PairCipherState {
    public int col1;
    public int col2;
    public char first;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int key;
    public int left;
    public int position;
    public int right;
    public int row1;
    public int row2;
    public char second;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public char value;
}
