package com.renvalor.debridxtreamiptv.data.model

/** A live channel as player_api.php lists it (get_live_streams); ids stay text. */
data class XtreamStream(
    val num: Int?,
    val name: String?,
    val stream_type: String?,
    val stream_id: String?,
    val stream_icon: String?,
    val epg_channel_id: String?,
    val added: String?,
    val category_id: String?,
    val custom_sid: String?,
    val tv_archive: Int?,
    val direct_source: String?,
    val tv_archive_duration: Int?,
    val container_extension: String?,
    val category_ids: List<String>?,
    /** "1" when the server marks the channel adult (the parental filter hides it). */
    val is_adult: String? = null,
) {
    /** Title of the programme on air, filled from the guide after loading. */
    var currentProgramTitle: String? = null
}
