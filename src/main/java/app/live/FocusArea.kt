package app.live

/**
 * The list of the live screen that last held focus.
 */
enum class FocusArea { CATEGORIES, CHANNELS }
