/*
 * Decodes a MaxiCode symbol from a binary image. It finds the bounding box of all set pixels,
 * samples it as a 33-row by 30-column module grid, and packs set modules into 144 six-bit
 * codewords through a per-cell bit table. Blocks then pass through decoder.a, whose returned
 * counts are summed, and the datawords become text according to the mode in the low four bits of
 * the first codeword. The result carries the text, the raw datawords, no points, the error count
 * and the mode.
 */
package barcode;

import de.b_2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

import qd.c_2;
import qd.f_2;
import qd.i;
import qd.k_2;
import qd.m_2;
import qd.n_2;
import qd.o_2;

public final class MaxicodeDecoder implements k_2 {
    public static final o_2[] NO_POINTS = new o_2[0];
    public final b_2 decoder = new b_2(0);

    /**
     * reset() clears nothing between calls.
     */
    @Override
    public final void reset() {
    }

    @Override
    public final m_2 a(qd.b_2 image, Map map) throws c_2, f_2, i {
        // left and top start at the matrix's a and b, right and bottom at -1, so the first set
        // pixel moves all four; with no set pixel the box stays inverted.
        wd.b_2 matrix = image.a();
        int left = matrix.a;
        int top = matrix.b;
        int right = -1;
        int bottom = -1;
        // Bounding box of all set pixels
        for (int y = 0; y < matrix.b; y++) {
            int word = 0;
            while (true) {
                int rowSize = matrix.c;
                if (word >= rowSize) {
                    break;
                }
                // Each int packs 32 pixels of a row, bit i being column word*32+i; matrix.c is the
                // number of ints per row.
                int bits = matrix.d[rowSize * y + word];
                if (bits != 0) {
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                    int x = word * 32;
                    if (x < left) {
                        int bit;
                        // Finds the lowest set bit, since shifting left by 31-bit keeps bits 0 to
                        // bit: for bits 0b1000 it stops at 3, giving column x+3. Words starting at
                        // or past left are skipped.
                        for (bit = 0; bits << 31 - bit == 0; bit++) {}
                        int candidate = bit + x;
                        if (candidate < left) {
                            left = candidate;
                        }
                    }
                    if (x + 31 > right) {
                        int bit;
                        // Finds the highest set bit by shifting right until something remains;
                        // skipped when x+31 cannot exceed right.
                        for (bit = 31; bits >>> bit == 0; bit--) {}
                        int candidate = x + bit;
                        if (candidate > right) {
                            right = candidate;
                        }
                    }
                }
                word++;
            }
        }
        int[] rect;
        if (right >= left && bottom >= top) {
            rect = new int[]{left, top, right - left + 1, bottom - top + 1};
        } else {
            rect = null;
        }
        // An image with no set pixel throws the exception from i.a().
        if (rect == null) {
            throw i.a();
        }
        int rectLeft = rect[0];
        int rectTop = rect[1];
        int width = rect[2];
        int height = rect[3];
        // Sample the 33x30 module grid; odd rows are shifted by half a module
        int gridRowSize = (30 + 31) / 32;
        // gridRowSize is (30+31)/32 = 1, so each of the 33 grid rows fits in one int holding 30
        // module bits.
        int[] grid = new int[gridRowSize * 33];
        for (int y = 0; y < 33; y++) {
            // Samples each module near its centre: with height 66, row 0 gives (33+0)/33 = 1 and
            // row 1 gives (33+66)/33 = 3, clamped to the last pixel row.
            int sampleY = Math.min((height / 2 + y * height) / 33, height - 1) + rectTop;
            for (int x = 0; x < 30; x++) {
                int offset = width / 2 + x * width;
                // Odd rows add half a module width: with width 60, column 0 samples x 1 on even
                // rows, (30+0)/30, and x 2 on odd rows, (30+30)/30.
                if (matrix.b(Math.min(((y & 1) * width / 2 + offset) / 30, width - 1) + rectLeft, sampleY)) {
                    grid[x / 32 + y * gridRowSize] |= 1 << (x & 0x1f);
                }
            }
        }
        byte[] codewords = new byte[144];
        for (int y = 0; y < 33; y++) {
            int[] bitNumbers = de.a_2.a[y];
            for (int x = 0; x < 30; x++) {
                int bit = bitNumbers[x];
                // Negative table entries mark cells carrying no bit; bit n lands in codeword n/6
                // at position 5 - n%6, most significant first, so bit 7 adds 16 to codeword 1.
                if (bit >= 0 && (grid[x / 32 + y * gridRowSize] >>> (x & 0x1f) & 1) != 0) {
                    codewords[bit / 6] |= (byte) (1 << 5 - bit % 6);
                }
            }
        }
        int errorsCorrected = decoder.a(codewords, 0, 10, 10, 0);
        // Read after the first decoder.a pass over the codeword array; 2, 3 and 4 share one
        // layout, 5 uses another, and any other mode throws the exception from f_2.a().
        int mode = codewords[0] & 0xf;
        int totalErrors;
        byte[] datawords;
        if (mode != 2 && mode != 3 && mode != 4) {
            if (mode != 5) {
                throw f_2.a();
            }
            totalErrors = errorsCorrected + decoder.a(codewords, 20, 68, 56, 1) + decoder.a(codewords, 20, 68, 56, 2);
            datawords = new byte[78];
        } else {
            totalErrors = errorsCorrected + decoder.a(codewords, 20, 84, 40, 1) + decoder.a(codewords, 20, 84, 40, 2);
            datawords = new byte[94];
        }
        // Datawords are the first 10 codewords followed by those from index 20 on, leaving out 10
        // to 19: 10 + 84 = 94 for modes 2 to 4 and 10 + 68 = 78 for mode 5.
        System.arraycopy(codewords, 0, datawords, 0, 10);
        System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);
        StringBuilder sb = new StringBuilder(144);
        if (mode != 2 && mode != 3) {
            if (mode != 4) {
                if (mode == 5) {
                    sb.append(de.a_2.b(datawords, 1, 77));
                }
            } else {
                sb.append(de.a_2.b(datawords, 1, 93));
            }
        } else {
            String postcode;
            if (mode == 2) {
                int postcodeValue = de.a_2.a(datawords, de.a_2.e);
                int postcodeLength = de.a_2.a(datawords, de.a_2.d);
                // Over 10 throws because the zero pattern has ten characters; length 5 with value
                // 1234 formats as 01234.
                if (postcodeLength > 10) {
                    throw f_2.a();
                }
                String pattern = "0000000000".substring(0, postcodeLength);
                postcode = new DecimalFormat(pattern).format(postcodeValue);
            } else {
                byte[][] positions = de.a_2.f;
                StringBuilder postcodeBuilder = new StringBuilder(6);
                for (int index = 0; index < 6; index++) {
                    byte[] position = positions[index];
                    postcodeBuilder.append(de.a_2.g[0].charAt(de.a_2.a(datawords, position)));
                }
                postcode = postcodeBuilder.toString();
            }
            // Both fields are zero-padded to three digits, so 7 becomes 007.
            NumberFormat threeDigits = new DecimalFormat("000");
            String format = threeDigits.format(de.a_2.a(datawords, de.a_2.b));
            String format2 = threeDigits.format(de.a_2.a(datawords, de.a_2.c));
            sb.append(de.a_2.b(datawords, 10, 84));
            // When the text opens with this seven-character header, the postcode and fields go in
            // at index 9, two characters past it; otherwise at the start, each followed by the
            // group separator.
            if (sb.toString().startsWith("[)>\u001E01\u001D")) {
                sb.insert(9, postcode + "\u001D" + format + "\u001D" + format2 + "\u001D");
            } else {
                sb.insert(0, postcode + "\u001D" + format + "\u001D" + format2 + "\u001D");
            }
        }
        String text = sb.toString();
        // The mode number, as a string, is reported as the error correction level.
        String ecLevel = String.valueOf(mode);
        m_2 decodeResult = new m_2(text, datawords, NO_POINTS, qd.a_2.MAXICODE);
        decodeResult.b(n_2.ERRORS_CORRECTED, Integer.valueOf(totalErrors));
        if (ecLevel != null) {
            decodeResult.b(n_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return decodeResult;
    }
}
