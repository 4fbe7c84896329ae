package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class RotationState {
    public char currentChar;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int key;
    public char keyChar;
    public int left;
    public int position;
    public int right;
    public int rotation;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
}
