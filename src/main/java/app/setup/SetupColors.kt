package app.setup

/** The tints of a focusable icon: full white with focus, dimmed without. */
object SetupColors {
    const val FOCUSED_TINT = 0xFFFFFFFF.toInt()
    const val IDLE_TINT = 0x99FFFFFF.toInt()
}
