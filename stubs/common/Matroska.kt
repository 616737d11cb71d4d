// A playable Matroska file of a given length for the stand-in servers under stubs/ (the Xtream server's movies and
// episodes, the debrid server's links, the addon server's files). It stands in for nothing itself.
package stubcommon

/** A minimal Matroska writer: EBML header, segment info with the duration, two PCM tracks, one cluster, cues. */
object Matroska {
    private fun vint(size: Long): ByteArray = byteArrayOf(0x01) + ByteArray(7) { (size shr (8 * (6 - it))).toByte() }
    private fun el(id: Long, body: ByteArray): ByteArray {
        val idBytes = generateSequence(id) { it shr 8 }.takeWhile { it > 0 }.map { it.toByte() }.toList().reversed().toByteArray()
        return idBytes + vint(body.size.toLong()) + body
    }
    private fun uint(id: Long, v: Long) = el(id, ByteArray(8) { (v shr (8 * (7 - it))).toByte() })
    private fun float(id: Long, v: Double) = el(id, java.nio.ByteBuffer.allocate(8).putDouble(v).array())
    private fun str(id: Long, v: String) = el(id, v.toByteArray())

    private fun track(number: Int, language: String) = el(0xAE, uint(0xD7, number.toLong()) + uint(0x73C5, number.toLong()) +
        uint(0x83, 2) + str(0x86, "A_PCM/INT/LIT") + str(0x22B59C, language) +
        el(0xE1, float(0xB5, 8000.0) + uint(0x9F, 1) + uint(0x6264, 16)))

    fun build(durationSecs: Int): ByteArray {
        val header = el(0x1A45DFA3, uint(0x4286, 1) + uint(0x42F7, 1) + uint(0x42F2, 4) + uint(0x42F3, 8) +
            str(0x4282, "matroska") + uint(0x4287, 4) + uint(0x4285, 2))
        val info = el(0x1549A966, uint(0x2AD7B1, 1_000_000) + float(0x4489, durationSecs * 1000.0))
        val tracks = el(0x1654AE6B, track(1, "eng") + track(2, "fre"))
        val silence = ByteArray(16_000)
        val cluster = el(0x1F43B675, uint(0xE7, 0) +
            el(0xA3, byteArrayOf(0x81.toByte(), 0, 0, 0x80.toByte()) + silence) +
            el(0xA3, byteArrayOf(0x82.toByte(), 0, 0, 0x80.toByte()) + silence))
        // The cue points at the cluster, whose offset in the segment follows info, tracks and the cues themselves.
        fun cues(clusterOffset: Long) = el(0x1C53BB6B, el(0xBB, uint(0xB3, 0) + el(0xB7, uint(0xF7, 1) + uint(0xF1, clusterOffset))))
        val cuesSize = cues(0).size
        val body = info + tracks + cues((info.size + tracks.size + cuesSize).toLong()) + cluster
        return header + el(0x18538067, body)
    }
}
