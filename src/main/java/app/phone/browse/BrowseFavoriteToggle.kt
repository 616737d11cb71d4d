package app.phone.browse

import repository.XtreamRepository

// The phone browse's favourite toggle, moved out of app/movie/detail/FavoriteToggleCoroutine.kt (a
// file of several screens' toggles); it waits on PhoneBrowseFragment.

/**
 * Phone browse favorite toggle: with [add] the item's id goes to the repository alone, otherwise the
 * item is passed on with its type, title and poster.
 */
internal suspend fun toggleBrowseFavorite(
    fragment: PhoneBrowseFragment,
    item: PhoneBrowseItem,
    add: Boolean,
) {
    val repo = fragment.browseRepository
    if (add) {
        repo.refreshFavorites(item.id)
    } else {
        // The type follows the fragment: "series" when it shows series, otherwise "vod".
        val type = if (fragment.isSeries()) "series" else "vod"
        XtreamRepository.startSyncJob(repo, item.id, type, item.title, item.posterUrl)
    }
}
