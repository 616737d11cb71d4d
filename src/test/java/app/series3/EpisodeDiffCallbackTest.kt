/*
 * Checks EpisodeDiffCallback.DIFF. Two episodes are the same item when their ids match, even if
 * the titles differ, and their contents differ when a field such as isWatched changes.
 */
package app.series3

import app.cache3.EpisodeEntity2
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EpisodeDiffCallbackTest {
    /**
     * cachedAt is fixed at 0 so that two calls with the same arguments build equal entities.
     */
    private fun episode(id: String, title: String, watched: Boolean = false) =
        EpisodeEntity2(id, "s1", 1, 1, title, "mkv", null, null, null, null, null, null, null, null, null, null, null, null,
            isWatched = watched, cachedAt = 0L)

    @Test
    fun rowsMatchByEpisodeIdAndRebindOnAnyChangedField() {
        val diff = EpisodeDiffCallback.DIFF
        assertTrue(diff.areItemsTheSame(episode("e1", "Pilot"), episode("e1", "Pilot (renamed)")))
        assertFalse(diff.areItemsTheSame(episode("e1", "Pilot"), episode("e2", "Pilot")))
        assertTrue(diff.areContentsTheSame(episode("e1", "Pilot"), episode("e1", "Pilot")))
        assertFalse(diff.areContentsTheSame(episode("e1", "Pilot"), episode("e1", "Pilot", watched = true)))
    }
}
