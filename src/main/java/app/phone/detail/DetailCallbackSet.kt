package app.phone.detail

/** What the phone detail's buttons, rows and rails do (DetailBinder calls them). */
class DetailCallbackSet(
    val onBack: () -> Unit,
    val onPlay: () -> Unit,
    val onToggleFavourite: () -> Unit,
    val onToggleWatched: () -> Unit,
    val onPlayTrailer: () -> Unit,
    val onShowEpisodes: () -> Unit = {},
    val onSeasonPicker: (PhoneDetailModel) -> Unit = {},
    val onEpisodeClick: (EpisodeRow) -> Unit = {},
    val onEpisodeOverflow: (EpisodeRow) -> Unit = {},
    val onPosterClick: (SimilarCard) -> Unit = {},
)
