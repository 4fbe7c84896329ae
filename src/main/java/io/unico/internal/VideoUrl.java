package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class VideoUrl {
    public int index;
    public int key;
}
