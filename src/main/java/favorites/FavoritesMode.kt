package favorites

/** Which favourites the favourites screen shows. */
enum class FavoritesMode { ALL, LIVE, VOD, SERIES }
