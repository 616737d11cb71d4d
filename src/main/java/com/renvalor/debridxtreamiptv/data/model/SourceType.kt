package com.renvalor.debridxtreamiptv.data.model

/** Where an item comes from: the Xtream provider, TMDB or a debrid source. */
enum class SourceType { IPTV, TMDB, DEBRID }
