package status

/** Watch status of a series as the favourites screen shows it. */
enum class WatchStatus { UNWATCHED, IN_PROGRESS, WATCHED }
