package app.guide

/** The full UI state the Live guide renders from. */
data class GuideUiState(
    val categories: List<GuideCategory>,
    val selectedCategoryId: String,
    /** Index of the selected day. */
    val dayIndex: Int,
    /** Channels shown in the guide. */
    val channels: List<GuideChannel>,
    /** Window start (epoch ms) the guide is anchored to. */
    val windowStartMs: Long,
    /** Visible window length in minutes. */
    val windowSpanMinutes: Int,
    /** Current wall-clock time (epoch ms). */
    val nowMs: Long,
    val isLoading: Boolean,
    val error: String?,
)
