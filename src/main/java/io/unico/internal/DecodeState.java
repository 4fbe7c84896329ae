/*
 * Mutable state handed to the reflective per-character steps in LogViewHolder.stringdecoder. Only
 * base and index are set directly there.
 */
package io.unico.internal;

public class DecodeState {
    public int index;
    public int base;
    public int count;
    public char current;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int key;
    public char lastChar;
    public int length;
    public int position;
    public char previous;
    public int rotation;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public char value;
}
