package com.renvalor.debridxtreamiptv.data.model

/** user_info of the login reply; exp_date is epoch seconds as text, null for no expiry. */
data class XtreamUserInfo(
    val username: String? = null,
    val password: String? = null,
    val auth: Int? = null,
    val status: String? = null,
    val exp_date: String? = null,
    val is_trial: String? = null,
    val active_cons: String? = null,
    val created_at: String? = null,
    val max_connections: String? = null,
    val allowed_output_formats: List<String>? = null,
)
