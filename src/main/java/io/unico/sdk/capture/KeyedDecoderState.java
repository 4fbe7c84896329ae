package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class KeyedDecoderState {
    public char current;
    public int index;
    public int keyIndex;
    public int length;
    public int position;
    public int rotation;
    public int seed;

    public static char[] prepare(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
