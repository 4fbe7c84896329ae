package io.unico.internal;

public class DecodeState {
    public int index;
    public int base;
}
