package app.log

/** An id fit for a log: its first and last two characters ("ab…yz"); short values are hidden whole. */
fun maskForLog(value: String?): String = when {
    value == null -> "null"
    value.length <= 6 -> "***"
    else -> value.take(2) + "…" + value.takeLast(2)
}

/** A magnet link fit for a log: its info hash masked, its trackers and name left out. */
fun maskMagnetForLog(magnet: String?): String {
    if (magnet == null) return "null"
    val hash = Regex("btih:([^&]+)", RegexOption.IGNORE_CASE).find(magnet)?.groupValues?.get(1)
    return "magnet:?xt=urn:btih:" + maskForLog(hash)
}
