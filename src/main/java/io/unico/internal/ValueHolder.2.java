package io.unico.internal;

public class ValueHolder {
    public int value;
}
