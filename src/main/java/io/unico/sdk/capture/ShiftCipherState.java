package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class ShiftCipherState {
    public char current;
    public char currentChar;
    public char first;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int left;
    public int right;
    public int rotation;
    public char second;
    public int secondColumn;
    public int secondRow;
    public int shift;
}
