/*
 * Defines twelve IndexTriple constants. Read by value, the first two numbers step by one from 4 up
 * to 16 with no gaps or repeats, and the third numbers cover 0 to 11, each used once.
 */
package keymap;

public abstract class KeyNavMap
{
    /**
     * The migration steps 4 -> 16 (from, to, kind); the database builder adds them A-C, H-L, G-D,
     * which is ascending version order.
     */
    public static final IndexTriple presetA = new IndexTriple(4, 5, 6);
    public static final IndexTriple presetB = new IndexTriple(5, 6, 7);
    public static final IndexTriple presetC = new IndexTriple(6, 7, 8);
    /**
     * presetD through presetG count down from 15 to 12, so letter order does not follow the first
     * value.
     */
    public static final IndexTriple presetD = new IndexTriple(15, 16, 5);
    public static final IndexTriple presetE = new IndexTriple(14, 15, 4);
    public static final IndexTriple presetF = new IndexTriple(13, 14, 3);
    public static final IndexTriple presetG = new IndexTriple(12, 13, 2);
    public static final IndexTriple presetH = new IndexTriple(7, 8, 9);
    public static final IndexTriple presetI = new IndexTriple(8, 9, 10);
    public static final IndexTriple presetJ = new IndexTriple(9, 10, 11);
    public static final IndexTriple presetK = new IndexTriple(10, 11, 0);
    public static final IndexTriple presetL = new IndexTriple(11, 12, 1);
}
