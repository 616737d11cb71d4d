package network

import okhttp3.Interceptor
import okhttp3.Response

/** Image requests of the image loader: they ask for images unless the request already says what it accepts. */
class ImageRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("Accept") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Accept", "image/webp,image/*,*/*;q=0.8").build())
    }
}
