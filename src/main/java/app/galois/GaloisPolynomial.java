package app.galois;

/**
 * Represents a polynomial whose coefficients are elements of a Galois Field.
 * The polynomial cannot be empty in the algebraic sense, but can be zero or a constant.
 */
public final class GaloisPolynomial {

    public final GaloisField field;
    public final int[] coefficients;

    /**
     * Creates a new GaloisPolynomial over {@code galoisField} (GF) with the
     * given {@code coefficients}.
     * Leading zeros are removed in order to prevent accidental errors.
     *
     * @param galoisField  the GF this polynomial is coded over
     * @param coefficients the polynomial coefficients from highest to lowest powers
     */
    public GaloisPolynomial(GaloisField galoisField, int[] coefficients) {
        // At least one coefficient is required. The zero polynomial is {0}, not an empty array.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = galoisField;

        int coefficientsLength = coefficients.length;
        // After this, coefficients[0] is non-zero unless the polynomial is exactly {0}; isZero and
        // getDegree rely on that. For example, {0, 0, 3, 1} becomes {3, 1} and {0, 0} becomes {0}.
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            // Leading term must be non-zero for anything except the constant polynomial "0"
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[coefficientsLength - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            // The caller's array is kept without copying, so later writes to it change this
            // polynomial.
            this.coefficients = coefficients;
        }
    }

    /**
     * Return the {@code degree}'th coefficient of this polynomial
     * (rather than by descending powers of x).
     *
     * @param degree the coefficient's degree
     * @return coefficient of x^degree in this polynomial
     */
    public final int getCoefficient(int degree) {
        // Degree 0 is the last element. For {3, 1}, getCoefficient(1) is 3. A degree above
        // getDegree() throws ArrayIndexOutOfBoundsException.
        return coefficients[coefficients.length - 1 - degree];
    }

    /**
     * @return highest power of x with a non-zero coefficient
     */
    public final int getDegree() {
        // The zero polynomial reports degree 0, the same as a non-zero constant.
        return coefficients.length - 1;
    }

    /**
     * @return true iff this polynomial is the monomial "0"
     */
    public final boolean isZero() {
        // Should never contain leading terms that are zero,
        // unless this is the polynomial "0" only.
        return coefficients[0] == 0;
    }

    /**
     * Computes the sum (which is also the difference) of this GaloisPolynomial and {@code other}.
     *
     * @param other the other GaloisPolynomial to add
     * @return sum of this and {@code other}
     */
    public final GaloisPolynomial add(GaloisPolynomial other) {
        GaloisField otherField = other.field;
        // GaloisField does not override equals, so this is an identity check. Two fields built
        // with the same arguments count as different.
        if (!field.equals(otherField)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }

        // The other operand is returned itself, not a copy.
        if (isZero()) {
            return other;
        }

        if (other.isZero()) {
            return this;
        }
        int[] smallerCoefficients = other.coefficients;
        int[] largerCoefficients = coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }

        // The sum has as many coefficients as the longer operand
        int[] sumDiff = new int[largerCoefficients.length];
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        // Copy high-order terms only found in higher-degree polynomial's coefficients
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

        // Addition in GF(2^m) is XOR, so sum and difference are the same. Cancelled top terms
        // leave leading zeros for the constructor to trim: {1, 2} + {1, 3} gives {0, 1}, which
        // becomes {1}.
        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            int difference = smallerCoefficients[i - lengthDiff] ^ largerCoefficients[i];
            sumDiff[i] = difference;
        }

        return new GaloisPolynomial(field, sumDiff);
    }

    /**
     * Evaluate this polynomial at a given point using Horner's method.
     *
     * @param a the point at which to evaluate
     * @return evaluation of this polynomial at a point
     */
    public final int evaluate(int a) {
        if (a == 0) {
            // a^0 is just the constant of the polynomial
            return getCoefficient(0);
        }

        int[] coefficients = this.coefficients;
        // Every power of 1 is 1, so the value is the XOR of all coefficients.
        if (a == 1) {
            // Just the sum of the coefficients
            int result = 0;
            for (int coefficient : coefficients) {
                result ^= coefficient;
            }
            return result;
        }
        // Horner's method: starting from the highest coefficient, each step computes result * a +
        // next coefficient.
        int result = coefficients[0];
        int size = coefficients.length;
        for (int i = 1; i < size; i++) {
            result = field.multiply(a, result) ^ coefficients[i];
        }
        return result;
    }

    public final GaloisPolynomial multiplyByScalar(int scalar) {
        GaloisField field = this.field;
        // The shortcuts return the shared field.zero or this same object, not new polynomials.
        if (scalar == 0) {
            return field.zero;
        }
        if (scalar == 1) {
            return this;
        }
        int[] coefficients = this.coefficients;
        int size = coefficients.length;
        int[] product = new int[size];
        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new GaloisPolynomial(field, product);
    }

    /**
     * Compute the product of two GaloisPolynomials.
     *
     * @param other the other GaloisPolynomial
     * @return product of the GaloisPolynomials
     */
    public final GaloisPolynomial multiply(GaloisPolynomial other) {
        GaloisField otherField = other.field;
        if (!field.equals(otherField)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero() || other.isZero()) {
            return field.zero;
        }

        int[] aCoefficients = this.coefficients;
        int aLength = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bLength = bCoefficients.length;
        // The product has degree deg(a) + deg(b)
        int[] product = new int[aLength + bLength - 1];

        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                int addend1 = bCoefficients[j];
                int product_ = field.multiply(aCoeff, addend1);
                int productAddend = product[i + j];

                // Each pair of terms adds into position i + j, and field addition is XOR.
                int finished = productAddend ^ product_;

                product[i + j] = finished;
            }
        }

        return new GaloisPolynomial(field, product);
    }


    /**
     * @param degree non-negative degree
     * @param coefficient scalar coefficient
     * @return product of this polynomial and the monomial coefficient * x^degree
     */
    public final GaloisPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        GaloisField field = this.field;
        if (coefficient == 0) {
            return field.zero;
        }
        int[] coefficients = this.coefficients;
        int size = coefficients.length;
        // The trailing degree zeros shift every power up by degree. {3, 1} times c * x^2 gives
        // {3c, c, 0, 0}.
        int[] product = new int[size + degree];
        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPolynomial(field, product);
    }

    @Override
    public final String toString() {
        if (this.isZero()) {
            return "0";
        }
        // The capacity is only a sizing hint.
        StringBuilder result = new StringBuilder(8 * getDegree());
        for (int degree = getDegree(); degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    result.append(degree == getDegree() ? "-" : " - ");
                    coefficient = -coefficient;
                } else {
                    if (result.length() > 0) {
                        result.append(" + ");
                    }
                }
                // A coefficient of 1 is printed only for the constant term.
                if (degree == 0 || coefficient != 1) {
                    GaloisField field = this.field;
                    if (coefficient == 0) {
                        throw new IllegalArgumentException();
                    }
                    // Coefficients print as powers of the generator "a". In FIELD_16, the element
                    // 3 is expTable[4], so it prints "a^4".
                    int alphaPower = field.logTable[coefficient];
                    if (alphaPower == 0) {
                        result.append('1');
                    } else if (alphaPower == 1) {
                        result.append('a');
                    } else {
                        result.append("a^");
                        result.append(alphaPower);
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }

}
