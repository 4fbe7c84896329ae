package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class CipherCursor {
    public char current;
    public char currentChar;
    public int index;
    public int length;
    public int position;
    public int shift;
    public char value;
}
