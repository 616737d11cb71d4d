package com.renvalor.debridxtreamiptv.data.model

enum class SyncType { INITIAL, BACKGROUND }

enum class SyncState { RUNNING, SUCCESS, ERROR, COMPLETED }

/** Progress of a catalogue sync: percent, the stage shown, the counts loaded so far, and the error. */
data class SyncProgress(
    val type: SyncType,
    val state: SyncState,
    val percent: Int,
    val liveCount: Int,
    val vodCount: Int,
    val seriesCount: Int,
    val stage: String,
    val errorMessage: String? = null,
)
