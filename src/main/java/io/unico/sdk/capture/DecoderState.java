package io.unico.sdk.capture;

public class DecoderState {
    public char fill;
    public char pad;
    public int count;
    public int length;
    public int offset;
    public int index;
    public int start;
}
