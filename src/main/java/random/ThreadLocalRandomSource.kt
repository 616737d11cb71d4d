/*
 * Draws randomness from the calling thread's ThreadLocalRandom, either as an int in [from, until)
 * or as the generator itself.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import util.random.a_2

class ThreadLocalRandomSource :
    a_2() {
    override fun e(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun f(): Random {
        return ThreadLocalRandom.current()
    }
}
