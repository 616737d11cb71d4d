package app.ui2

import app.dispatch.DispatchLambda

// ── Hero data model ───────────────────────────────────────────────────────────

data class StremioHeroSlide(
    val title: String,
    val rating: String?,
    val meta: String,
    val description: String?,
    val backdropUrl: String?,
    val onPlay: DispatchLambda,
    val isSeries: Boolean
)
