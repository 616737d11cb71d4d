package app.ui2

// ── Hero data model ───────────────────────────────────────────────────────────

data class StremioHeroSlide(
    val title: String,
    val rating: String?,
    val meta: String,
    val description: String?,
    val backdropUrl: String?,
    @JvmField val onPlay: () -> Unit,
    val isSeries: Boolean
)
