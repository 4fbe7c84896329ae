package io.unico.internal;

/** Substitution tables of the string decoders (TableMixer). Empty in this copy: the hidden strings stay hidden. */
public final class SBoxes {
    public static final SBoxes instance = new SBoxes();

    /** The four substitution tables: empty in this copy. */
    public final int[][] tables = new int[0][];

    private SBoxes() {
    }
}
