package app.player

/** EPG summary of a surf row: current title, its progress and the label on the left. */
data class SurfRowEpg(
    val nowTitle: String?,
    val progress: Int,
    val leftLabel: String?,
)

/** The surf row summary under the name its users give it. */
typealias EpgRow = SurfRowEpg
