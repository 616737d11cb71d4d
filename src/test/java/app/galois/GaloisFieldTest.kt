package app.galois

import org.junit.Assert.assertEquals
import org.junit.Test

class GaloisFieldTest {

    @Test
    fun everyNonZeroElementTimesItsInverseIsOne() {
        val field = GaloisField.FIELD_256_DEFAULT
        for (a in 1 until 256) assertEquals(1, field.multiply(a, field.inverse(a)))
        assertEquals(0, field.multiply(0, 7))
    }

    @Test
    fun polynomialProductEvaluatesToTheProductOfItsFactors() {
        val field = GaloisField.FIELD_256_DEFAULT
        val p = GaloisPolynomial(field, intArrayOf(3, 0, 5))
        val q = GaloisPolynomial(field, intArrayOf(1, 7))
        val product = p.multiply(q)
        assertEquals(3, product.degree)
        for (x in listOf(0, 1, 2, 99, 255)) {
            assertEquals(field.multiply(p.evaluate(x), q.evaluate(x)), product.evaluate(x))
        }
        // addition in GF(2^8) is XOR, so p + p is zero
        assertEquals(true, p.add(p).isZero)
    }
}
