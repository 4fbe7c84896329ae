package io.unico.sdk.capture;

/** Tables of the string decoders (CipherBlock). Empty in this copy: the hidden strings stay hidden. */
public final class CipherTables {
    private CipherTables() {
    }

    public static final class Boxes {
        /** Substitution boxes: empty in this copy. */
        public static final int[][] sBoxes = new int[0][];

        private Boxes() {
        }
    }
}
