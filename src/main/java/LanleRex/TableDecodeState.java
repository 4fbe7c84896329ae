package LanleRex;

/** State of a string decoder: plain fields it reads and writes. */
public final class TableDecodeState {
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
}
