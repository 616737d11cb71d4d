package com.renvalor.debridxtreamiptv.data.debrid.model

/** One row of the debrid home as the settings store it. */
data class DebridRowConfig(
    val id: String,
    val title: String,
    val enabled: Boolean = true,
)
