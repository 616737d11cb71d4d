package app.player

/** The audio languages a debrid source should carry, best first (the user's language preset). */
data class DebridSourceProfile(val languages: List<String> = emptyList())
