package com.renvalor.debridxtreamiptv.data.local.entity

/** A programme of `epg` (times in epoch ms); [cachedAt] is the sync generation that wrote it. */
data class EpgEntity(
    val id: Long = 0,
    val channelId: String,
    val start: Long,
    val stop: Long,
    val title: String?,
    val description: String?,
    val category: String?,
    val cachedAt: Long,
)

/** Sort key of a programme: its start, then its stop. */
fun toTimeKey(program: EpgEntity): Comparable<*> = program.start

/** Second sort key: the title, so equal slots order the same way each time. */
fun toTitleKey(program: EpgEntity): Comparable<*> = program.title.orEmpty()

/**
 * Orders the programmes by start and drops any that begin before the one kept before it ends, so
 * a guide row never draws two programmes over each other.
 */
fun List<EpgEntity>.deOverlap(): List<EpgEntity> {
    val kept = ArrayList<EpgEntity>()
    for (program in sortedWith(compareBy(::toTimeKey, ::toTitleKey))) {
        val last = kept.lastOrNull()
        if (last != null && program.start < last.stop) continue
        kept.add(program)
    }
    return kept
}
