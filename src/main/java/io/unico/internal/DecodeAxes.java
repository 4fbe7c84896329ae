package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class DecodeAxes {
    public char ch;
    public int index;
    public int position;
    public char prevCh;
}
