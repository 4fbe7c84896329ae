package io.unico.internal;

/**
 * Holds a pair of characters and a pair of indices.
 */
public class Span {
    public char startChar;

    public char endChar;

    public int startIndex;

    public int endIndex;
}
