package app.live

/**
 * Category colours: each name always maps to the same colour of a small palette, so a category's
 * chip and row keep their tint between screens and runs.
 */
object ColorPalette {
    private val palette = intArrayOf(
        0xFF00E5FF.toInt(), 0xFF7C4DFF.toInt(), 0xFFFF4081.toInt(), 0xFF69F0AE.toInt(),
        0xFFFFAB40.toInt(), 0xFF40C4FF.toInt(), 0xFFEEFF41.toInt(), 0xFFFF6E40.toInt(),
    )

    fun colorFor(name: String): Int = palette[Math.floorMod(name.hashCode(), palette.size)]
}
