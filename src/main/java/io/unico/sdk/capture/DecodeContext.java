package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class DecodeContext {
    public int position;
    public char firstChar;
    public char secondChar;
    public int firstColumn;
    public int secondColumn;
    public int firstRow;
    public int secondRow;
}
