package app.player

/** The EPG card's status chip: loading while the channel's guide is read. */
data class EpgChipState(val isLoading: Boolean = false)

/** How much of the EPG card is up. */
enum class EpgVisibility { HIDDEN, PEEK, FULL }
