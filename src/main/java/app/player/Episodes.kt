/*
 * Wraps a list of series episodes as one kind of player panel content.
 */
package app.player

import app.cache3.EpisodeEntity2

internal data class Episodes(
    val episodes: List<EpisodeEntity2>
) : PlayerPanelContent
