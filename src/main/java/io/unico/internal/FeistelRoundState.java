package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class FeistelRoundState {
    public int cancel;
    public int left;
    public int leftHalf;
    public int setY;

    public static void cancel(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int dispatchDisplayHint(int value) {
        throw HiddenNames.hidden();
    }
}
