package repository

import com.renvalor.debridxtreamiptv.data.remote.XtreamApiService

/** The account and the API client built for its server ([host], the base URL); no client before sign-in. */
class XtreamSession(val host: String, val username: String, val password: String, val apiService: XtreamApiService?)
