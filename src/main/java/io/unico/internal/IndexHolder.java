/*
 * Mutable box for one int, so a callee can hand back a value.
 */
package io.unico.internal;

public class IndexHolder {
    public int value;
}
