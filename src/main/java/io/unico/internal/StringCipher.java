package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class StringCipher {
    public int index;
    public int offset;
    public int relativeIndex;

    public static char[] transform(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }

    public static char[] prepare(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
