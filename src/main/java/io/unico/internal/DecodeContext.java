/*
 * Plain mutable holder of counters, offsets and two chars, with no behaviour.
 */
package io.unico.internal;

public class DecodeContext {
    public int count;
    public int offset;
    public int limit;
    public int index;
    public char first;
    public int length;
    public char second;
}
