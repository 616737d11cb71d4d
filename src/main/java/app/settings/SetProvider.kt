package app.settings

/** Kind 0: whether a picker row's key is among the chosen ones in [selected]. */
class SetProvider(private val selected: Set<String>, private val kind: Int) : (String) -> Boolean {
    override fun invoke(key: String): Boolean = selected.contains(key)
}
