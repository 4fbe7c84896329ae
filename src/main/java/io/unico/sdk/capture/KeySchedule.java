package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** Key schedule of a decoder: hidden in this copy, every step throws (see HiddenNames). */
public final class KeySchedule {
    private KeySchedule() {
    }

    public static long[] createKeys(long seed, int size) {
        throw HiddenNames.hidden();
    }

    public static void updateKeys(long[] keysA, long[] keysB, int keyIndex) {
        throw HiddenNames.hidden();
    }
}
