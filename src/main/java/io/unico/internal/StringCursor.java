package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class StringCursor {
    public int index;
    public int offset;

    public static char[] unpack(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
