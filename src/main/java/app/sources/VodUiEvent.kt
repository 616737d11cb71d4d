package app.sources

import java.util.Locale

/** Info-hash helpers of the source lists. */
object VodUiEvent {
    private val hexHash = Regex("^[a-fA-F0-9]{40}$")
    private val magnetHash = Regex("xt=urn:btih:([a-fA-F0-9]{40})", RegexOption.IGNORE_CASE)

    /** A 40-digit hex info hash in lowercase; null for anything else. */
    fun normalizeInfoHash(hash: String?): String? =
        hash?.trim()?.takeIf { hexHash.matches(it) }?.lowercase(Locale.ROOT)

    /** The info hash of a magnet link's btih topic, in lowercase; null when it has none. */
    fun infoHashFromMagnet(magnet: String?): String? =
        magnet?.let { magnetHash.find(it) }?.groupValues?.get(1)?.lowercase(Locale.ROOT)

    /** The id a source's release languages are kept under: its info hash, else its id as given. */
    fun sourceIdOf(streamId: String?): String = normalizeInfoHash(streamId) ?: streamId.orEmpty()
}
