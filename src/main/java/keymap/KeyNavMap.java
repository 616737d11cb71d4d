package keymap;

public abstract class KeyNavMap
{
    /**
     * Each name lists its three constructor arguments in order. Changing a value means renaming
     * the constant to match.
     */
    public static final IndexTriple TRIPLE_4_5_6 = new IndexTriple(4, 5, 6);
    public static final IndexTriple TRIPLE_5_6_7 = new IndexTriple(5, 6, 7);
    public static final IndexTriple TRIPLE_6_7_8 = new IndexTriple(6, 7, 8);
    /**
     * Not every triple runs on. Here the third value is 5 rather than 17, and the same holds for
     * the next three.
     */
    public static final IndexTriple TRIPLE_15_16_5 = new IndexTriple(15, 16, 5);
    public static final IndexTriple TRIPLE_14_15_4 = new IndexTriple(14, 15, 4);
    public static final IndexTriple TRIPLE_13_14_3 = new IndexTriple(13, 14, 3);
    public static final IndexTriple TRIPLE_12_13_2 = new IndexTriple(12, 13, 2);
    public static final IndexTriple TRIPLE_7_8_9 = new IndexTriple(7, 8, 9);
    public static final IndexTriple TRIPLE_8_9_10 = new IndexTriple(8, 9, 10);
    public static final IndexTriple TRIPLE_9_10_11 = new IndexTriple(9, 10, 11);
    public static final IndexTriple TRIPLE_10_11_0 = new IndexTriple(10, 11, 0);
    public static final IndexTriple TRIPLE_11_12_1 = new IndexTriple(11, 12, 1);
}
