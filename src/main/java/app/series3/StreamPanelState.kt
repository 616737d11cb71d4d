/*
 * Holds the stream picker's display state, and derives the visible groups by applying the quality,
 * language and container filters to every episode.
 */
package app.series3

import app.model.CategoryGroup

data class StreamPanelState(
    val visible: Boolean = false,
    val loading: Boolean = false,
    val episodeLabel: String = "",
    val episodeHeaderRight: String = "",
    val allGroups: List<CategoryGroup> = emptyList(),
    val filters: StreamFilters = StreamFilters("All", "All", "All"),
    val error: String? = null,
    val resolvingStreamId: String? = null
) {
    val filteredGroups: List<CategoryGroup>
        get() {
            val q = filters.quality
            val lang = filters.language
            val cont = filters.container
            
            // Only the exact string "All" turns a filter off, so "all" would still filter, though
            // matching on values ignores case.
            if (q == "All" && lang == "All" && cont == "All") return allGroups
            
            return allGroups.mapNotNull { group ->
                val f = group.episodes.filter { ep ->
                    (q == "All" || ep.resolution.label.equals(q, ignoreCase = true)) &&
                    (lang == "All" || ep.languages.any { it.code.equals(lang, ignoreCase = true) }) &&
                    (cont == "All" || ep.format.equals(cont, ignoreCase = true))
                }
                // With quality "1080p", a group keeps only episodes labelled 1080p, and a group
                // left with none is dropped.
                if (f.isEmpty()) null else group.copy(episodes = f)
            }
        }
}
