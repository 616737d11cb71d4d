/*
 * Data class holding a search query string, printed as SearchChannels.
 */
package app.live

import common.ClampUtil

public data class SearchChannelsKey(
    public val query: String
) : ClampUtil(25) {

    public override fun toString(): String = "SearchChannels(query=$query)"
}
