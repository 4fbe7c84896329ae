package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class PairDecoderState {
    public int key;
    public int position;
}
