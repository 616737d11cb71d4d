package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * job and department stay raw strings, and any field may be null.
 */
data class TmdbCrew(
    @field:JsonKey("id") val id: Int?,
    @field:JsonKey("name") val name: String?,
    @field:JsonKey("job") val job: String?,
    @field:JsonKey("department") val department: String?,
    @field:JsonKey("profile_path") val profilePath: String?,
)
