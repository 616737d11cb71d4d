package app.settings

/** The categories of the settings screen, in the order they are listed. */
enum class LoadJob {
    ACCOUNT,
    APPEARANCE,
    ADDONS,
    ACCOUNT_HUB,
    TMDB,
    ABOUT,
    PLAYBACK,
}
