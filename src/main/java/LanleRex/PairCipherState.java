package LanleRex;

/** State of a string decoder: plain fields it reads and writes. */
public final class PairCipherState {
    public char first;
    public int firstColumn;
    public int firstRow;
    public int index;
    public char second;
    public int secondColumn;
    public int secondRow;
}
