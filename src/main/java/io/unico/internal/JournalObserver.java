package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. */
public final class JournalObserver {
    public int cancel;
    public int index;
    public int key;
    public int left;
    public int length;
    public int right;
    public int setX;
    public int setY;
}
