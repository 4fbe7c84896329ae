package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class CharDecodeState {
    public char current;
    public int index;
    public char keyChar;
    public int position;
    public char previous;
}
