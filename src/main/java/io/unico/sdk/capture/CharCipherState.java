package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class CharCipherState {
    public int index;
    public int key;
    public int length;
    public int offset;
    public int position;
    public int seed;
    public char value;

    public static char[] prepare(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
