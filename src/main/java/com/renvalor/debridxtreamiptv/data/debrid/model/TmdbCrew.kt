/*
 * Holds one TMDB crew member, with job and department, as Gson reads it; every field is nullable,
 * so absent JSON keys leave null.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbCrew(
    @field:SerializedName("id") val id: Int?,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("job") val job: String?,
    @field:SerializedName("department") val department: String?,
    @field:SerializedName("profile_path") val profilePath: String?,
)
