/*
 * Mutable holder for three public integer fields, each starting at zero.
 */
package io.unico.internal;

public class IndexTriple {
    public int first;
    public int second;
    public int third;
}
