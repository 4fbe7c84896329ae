package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class CharCipher {
    public int index;
    public int keyIndex;
    public int offset;
    public int position;

    public static char[] prepare(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }

    public static char[] decrypt(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
