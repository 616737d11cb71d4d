/*
 * Adds the failure variant to the SourceResult hierarchy.
 */
package app.sources

import com.renvalor.debridxtreamiptv.data.debrid.model.DebridFailureType

/**
 * Only message is required; failureType and retryAfterSeconds may be null.
 */
data class Error(
    val message: String,
    val failureType: DebridFailureType?,
    val retryAfterSeconds: Long?
) : SourceResult()
