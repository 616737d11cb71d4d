package com.renvalor.debridxtreamiptv.data.model

/** An entry of the home sidebar; [id] is its position. */
data class SidebarItem(
    val id: Int,
    val title: String,
    val iconRes: Int = 0,
)
