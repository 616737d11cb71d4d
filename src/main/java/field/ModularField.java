/*
 * Integer arithmetic modulo 929 using exponent and logarithm tables of powers of 3. The
 * constructor fills both tables and then builds the zero and one Polynomial values for this field.
 * Multiplication and inversion read the tables instead of doing modular multiplication directly.
 */
package field;

import app.dispatch3.Polynomial;

public final class ModularField {
    public static final ModularField INSTANCE = new ModularField();

    public final int[] logTable;
    public final int[] expTable;

    public final Polynomial zero;

    public final Polynomial one;

    public ModularField() {
        expTable = new int[929];
        logTable = new int[929];
        // Powers of the generator 3 modulo 929 and their discrete logarithms.
        int value = 1;
        for (int i = 0; i < 929; i++) {
            expTable[i] = value;
            int product = value * 3;
            value = product % 929;
        }
        // Stops at 928 because expTable[928] cycles back to 1; writing it would overwrite
        // logTable[1] = 0.
        for (int i = 0; i < 928; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new Polynomial(this, new int[]{0});
        one = new Polynomial(this, new int[]{1});
    }

    public int add(int a, int b) {
        // Inputs are expected in 0..928, so one reduction is enough, as in 928 + 2 = 930, which
        // gives 1.
        return (a + b) % 929;
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Logs add modulo the group order 928: multiply(3, 9) takes logs 1 and 2 to give
        // expTable[3] = 27.
        return expTable[(logTable[a] + logTable[b]) % (929 - 1)];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // inverse(3) uses log 1 to return expTable[927]; multiplying it by 3 gives expTable[928] =
        // 1.
        return expTable[(929 - 1) - logTable[a]];
    }
}
