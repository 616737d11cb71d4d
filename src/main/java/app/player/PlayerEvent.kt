package app.player

/** A one-off event the player screen shows. */
sealed interface PlayerEvent
