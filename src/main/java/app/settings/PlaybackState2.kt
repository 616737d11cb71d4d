package app.settings

/**
 * What a picker list binds its rows with: whether a row is checked ([isChecked], by key) and what
 * a click on a row does ([onToggle], given the row's option and position).
 */
class PlaybackState2(val isChecked: (String) -> Boolean, val onToggle: (Any?, Any?) -> Unit)
