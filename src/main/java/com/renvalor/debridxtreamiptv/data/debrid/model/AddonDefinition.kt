package com.renvalor.debridxtreamiptv.data.debrid.model

/** An addon: its name and its search URL patterns. */
data class AddonDefinition(
    val name: String,
    val searchPattern: AddonSearchPattern?,
)
