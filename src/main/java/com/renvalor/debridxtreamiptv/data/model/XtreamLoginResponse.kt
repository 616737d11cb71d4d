/*
 * Holds a login reply's user and server info, and either part may be null.
 */
package com.renvalor.debridxtreamiptv.data.model

data class XtreamLoginResponse(
    val user_info: com.renvalor.debridxtreamiptv.data.model.XtreamUserInfo?,
    val server_info: com.renvalor.debridxtreamiptv.data.model.XtreamServerInfo?
)
