package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class BlockCursor {
    public int count;
    public char current;
    public int index;
    public int key;
    public int left;
    public int length;
    public int offset;
    public int position;
    public char previous;
    public int right;

    public static void prepareKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int mix(int value) {
        throw HiddenNames.hidden();
    }
}
