package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class StreamCipherState {
    public int count;
    public char current;
    public int index;
    public int position;
    public char previous;

    public static char[] prepare(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
