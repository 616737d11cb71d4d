package app.player

/** What a touch drag on the player adjusts: nothing yet, the brightness (left half) or the volume (right half). */
enum class GestureMode { NONE, BRIGHTNESS, VOLUME }
