package app.galois;

/**
 * This class contains utility methods for performing mathematical operations over
 * the Galois Fields. Operations use a given primitive polynomial in calculations.
 * <p>
 * Throughout this package, elements of the GF are represented as an {@code int}
 * for convenience and speed (but at the cost of memory).
 */
public final class GaloisField {

    // Predefined Galois Fields for utility purposes
    public static final GaloisField FIELD_4096 = new GaloisField(0x1069, 4096, 1);
    public static final GaloisField FIELD_1024 = new GaloisField(0x409, 1024, 1);
    public static final GaloisField FIELD_64 = new GaloisField(0x43, 64, 1);
    public static final GaloisField FIELD_16 = new GaloisField(0x13, 16, 1);
    public static final GaloisField FIELD_256_BASE0 = new GaloisField(0x11D, 256, 0);
    public static final GaloisField FIELD_256_BASE1 = new GaloisField(0x12D, 256, 1);
    public static final GaloisField FIELD_256_DEFAULT = FIELD_256_BASE1;
    public static final GaloisField FIELD_64_DEFAULT = FIELD_64;

    // Powers of the generator and their discrete logarithms
    public final int[] expTable;
    public final int[] logTable;

    // The constant polynomials 0 and 1 over this field
    public final GaloisPolynomial zero;
    public final GaloisPolynomial one;

    public final int size;
    public final int primitive;
    public final int generatorBase;

    /**
     * Creates a Galois Field (GF) defined by the {@code primitive} polynomial and
     * the number of elements given by {@code size}.
     *
     * @param primitive the primitive polynomial this field uses
     * @param size  this is given by 2^m (where primitive defines {@code m})
     * @param generatorBase the generator base of this field
     */
    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;

        this.expTable = new int[size];
        this.logTable = new int[size];

        // Precalculate tables
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;

            // Multiply by the generator and reduce modulo the primitive polynomial
            x = x * 2;
            // Doubling can push x to size or beyond; XOR with the primitive clears that top bit
            // and the mask keeps x below size. In FIELD_16 (0x13), 8 doubles to 16, and (16 ^
            // 0x13) & 15 = 3.
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }

        // For a primitive polynomial, expTable[size - 1] wraps back to 1. Stopping at size - 2
        // keeps logTable[1] at 0 instead of size - 1.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        // logTable[0] == 0 but this should never be used

        zero = new GaloisPolynomial(this, new int[]{0});
        one = new GaloisPolynomial(this, new int[]{1});
    }

    /**
     * Builds coefficient * x^degree. Coefficients run from highest power down, so only index 0 is
     * set and the lower terms stay zero. A zero coefficient gives the shared zero polynomial.
     */
    public final GaloisPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }

        if (coefficient == 0) {
            return zero;
        }

        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisPolynomial(this, coefficients);

    }

    /**
     * Multiplicative inverse of a in GF(size).
     *
     * @return multiplicative inverse of a
     */
    public final int inverse(int a) {
        // Zero has no inverse. logTable[0] holds 0, which would otherwise return 1.
        if (a == 0) {
            throw new ArithmeticException();
        }

        // a^-1 = alpha^(size - 1 - log(a))
        int size = this.size - 1;

        int log = logTable[a];
        // In FIELD_16, a = 2 has log 1, so the result is expTable[14] = 9, and 2 * 9 = 1.
        int inverseLog = size - log;

        return expTable[inverseLog];
    }

    /**
     * Multiply a and b in GF(size).
     *
     * @return a*b
     */
    public final int multiply(int a, int b) {
        // Zero has no logarithm, so it must be handled before the table lookups.
        if (a == 0 || b == 0) {
            return 0;
        }

        int bit0 = logTable[a];
        int bit1 = logTable[b];
        int split = (bit0 + bit1);
        // Two logs sum to at most 2 * (size - 2), so reducing modulo size - 1 keeps the index in
        // range. In FIELD_16, multiply(7, 9) has logs 10 and 14, giving 24 % 15 = 9 and
        // expTable[9] = 10.
        int index = split % (size - 1);
        return expTable[index];

    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
    }
}
