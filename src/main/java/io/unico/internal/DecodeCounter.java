package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class DecodeCounter {
    public int index;
}
