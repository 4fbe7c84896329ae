/*
 * Mutable holder pairing one character with an integer position.
 */
package io.unico.internal;

public class CharPosition {
    public char character;
    public int position;
}
