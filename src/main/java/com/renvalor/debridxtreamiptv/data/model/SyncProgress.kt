package com.renvalor.debridxtreamiptv.data.model

enum class SyncType { INITIAL, BACKGROUND }

enum class SyncState { RUNNING, SUCCESS, ERROR, COMPLETED }

/** Progress of a catalogue sync: percent and the counts loaded so far. */
data class SyncProgress(
    val type: SyncType,
    val state: SyncState,
    val progress: Int,
    val liveCount: Int,
    val vodCount: Int,
    val seriesCount: Int,
    val message: String?,
)
