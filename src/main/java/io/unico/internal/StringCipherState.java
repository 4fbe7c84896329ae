package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class StringCipherState {
    public int index;
    public int key;
    public int left;
    public int length;
    public int right;
}
