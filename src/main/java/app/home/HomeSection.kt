package app.home

/**
 * The areas of the TV home screen that hold focus, top to bottom.
 */
enum class HomeSection { HERO, CONTINUE_WATCHING, RECENT_LIVE, MOVIES, SERIES }
