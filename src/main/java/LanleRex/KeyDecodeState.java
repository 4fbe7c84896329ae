package LanleRex;

/** State of a string decoder: plain fields it reads and writes. */
public final class KeyDecodeState {
    public char currentChar;
    public int index;
    public int rotation;
}
