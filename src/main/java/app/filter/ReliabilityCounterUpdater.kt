package app.filter

// Adds one success or one failure to the counts, halving both once their total passes 200
class ReliabilityCounterUpdater(
    private val success: Boolean
) : (String, IntArray?) -> IntArray {

    override fun invoke(k: String, v: IntArray?): IntArray {
        // Missing counts start from zero.
        val s = (v?.get(0) ?: 0) + (if (success) 1 else 0)
        val f = (v?.get(1) ?: 0) + (if (success) 0 else 1)

        return if (s + f > 200) {
            // For example, 150 and 51 total 201 and become 75 and 25.
            intArrayOf(s / 2, f / 2)
        } else {
            intArrayOf(s, f)
        }
    }

}
