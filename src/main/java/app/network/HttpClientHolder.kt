package app.network

import android.content.Context
import okhttp3.OkHttpClient

/** The app's shared OkHttp client, handed to network checks that run outside the DI graph. */
class HttpClientHolder(val context: Context, @JvmField val okHttpClient: OkHttpClient)
