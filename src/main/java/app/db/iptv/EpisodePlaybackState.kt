/*
 * Holds one episode's watched flag, resume position and duration, with equality over all four
 * fields.
 */
package app.db.iptv

class EpisodePlaybackState(
    val isWatched: Boolean,
    val episodeId: String,
    val resumePosition: Long,
    val duration: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpisodePlaybackState) return false
        if (episodeId != other.episodeId) return false
        if (isWatched != other.isWatched) return false
        if (resumePosition != other.resumePosition) return false
        if (duration != other.duration) return false
        return true
    }

    /**
     * Uses the Boolean (1231/1237) and Long (high bits xor low bits) hash rules, so equal states
     * hash equal; resumePosition 2^32+5 folds to 1 xor 5 = 4.
     */
    override fun hashCode(): Int {
        // Replicating specific bitwise hashing logic for Long conversion
        val result = (episodeId.hashCode() * 31 + (if (isWatched) 1231 else 1237)) * 31
        val posHash = (resumePosition xor (resumePosition ushr 32)).toInt()
        val durHash = (duration xor (duration ushr 32)).toInt()
        return (result + posHash) * 31 + durHash
    }

    override fun toString(): String {
        // Three labels use the snake_case column names rather than the property names.
        return "EpisodePlaybackState(episodeId=$episodeId, is_watched=$isWatched, resume_position=$resumePosition, duration=$duration)"
    }
}
