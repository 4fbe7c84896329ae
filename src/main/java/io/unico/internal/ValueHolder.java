package io.unico.internal;

/**
 * Mutable holder for a single int.
 */
public class ValueHolder {
    /**
     * The integer this holds.
     */
    public int value;
}
