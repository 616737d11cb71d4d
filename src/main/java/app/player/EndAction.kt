package app.player

/** What follows the end of a stream. */
enum class EndAction { WAIT_FOR_RESOLVE, ADVANCE_TO_NEXT, COMPLETE_AND_KEEP_PROMPT, COMPLETE_AND_FINISH }
