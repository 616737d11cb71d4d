package repository

import com.renvalor.debridxtreamiptv.data.remote.XtreamApiService

/** The signed-in account and the API client built for its server. */
class XtreamSession(val username: String, val password: String, val apiService: XtreamApiService?)
