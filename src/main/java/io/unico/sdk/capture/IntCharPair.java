/*
 * Mutable holder that pairs an int with a char in public fields, with no accessors or validation.
 */
package io.unico.sdk.capture;

public class IntCharPair {
    public int number;
    public char character;
}
