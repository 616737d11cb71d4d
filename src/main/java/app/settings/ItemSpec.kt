package app.settings

/** Spec for a confirm sheet: title, cost, what is kept and the confirm label. */
data class ItemSpec(val title: String, val cost: String, val kept: String?, val confirmLabel: String) {
    /**
     * Logs show these fields under the name Spec.
     */
    override fun toString(): String =
        "Spec(title=$title, cost=$cost, kept=$kept, confirmLabel=$confirmLabel)"
}
