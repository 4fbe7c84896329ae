package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class KeyMixer {
    public int left;
    public int position;
    public int right;

    public static void expand(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int mix(int value) {
        throw HiddenNames.hidden();
    }
}
