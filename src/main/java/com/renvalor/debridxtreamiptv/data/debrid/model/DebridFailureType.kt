package com.renvalor.debridxtreamiptv.data.debrid.model

/** Why a debrid resolver gave no link. */
enum class DebridFailureType {
    AUTH_REQUIRED,
    COPYRIGHT_BLOCKED,
    LEGAL_RESTRICTION,
    NETWORK,
    NOT_CACHED,
    RATE_LIMITED,
    UNAVAILABLE,
    UNKNOWN,
}
