package com.renvalor.debridxtreamiptv.util

import app.search.g_2
import android.content.Context
import android.support.v4.media.session.b_2
import android.util.Log
import com.bumptech.glide.c_2
import com.bumptech.glide.f_2
import com.bumptech.glide.j_2
import com.debridxtream.tv.R
import io.body.b0_2
import io.body.c0_2
import g6.l_2
import i6.e_2
import n6.r_2
import network.ImageRequestInterceptor
import java.util.concurrent.TimeUnit

/**
 * Glide configuration: memory and disk caches, default request options
 * and an OkHttp client with timeouts for image loading.
 */
class AppGlideModule : b_2() {

    override fun c(context: Context, builder: f_2) {
        // 32 * 1024 * 1024 = 33,554,432 bytes (32 MiB) for the in-memory cache.
        val memoryCacheSize = 32 * 1024 * 1024

        // Memory cache
        builder.g = e_2(memoryCacheSize.toLong())

        // Disk cache
        builder.k = g_2(context, IMAGE_CACHE_FOLDER, DISK_CACHE_SIZE.toLong())

        // Default request options
        builder.n = xc.c_2(w6.f_2()
            .j(e6.a_2.PREFER_ARGB_8888)
            .u(r_2.i, false)
            .p(R.drawable.tv_card_placeholder)
            .i(R.drawable.tv_card_placeholder)
            .e(l_2.b)
            .w(false))

        // Enable debug logging
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            // The log level is raised only when the "Glide" tag is loggable at DEBUG.
            builder.a_3 = Log.DEBUG
        }
    }

    override fun K(context: Context, glide: c_2, registry: j_2) {
        try {
            val client = c0_2(b0_2().apply {
                c.add(ImageRequestInterceptor())
                a(15L)
                b(15L, TimeUnit.SECONDS)
            })

            registry.l(d6.b_2(client))
        } catch (e: Exception) {
            // On failure the error is logged and no loader is registered, so image loading does
            // not crash here.
            Log.e("GLIDE_DEBUG", "Failed to create OkHttpClient", e)
        }
    }

    companion object {
        /**
         * 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an Int before the Long
         * conversion.
         */
        private const val DISK_CACHE_SIZE = 500 * 1024 * 1024  // 500MB
        private const val IMAGE_CACHE_FOLDER = "image_cache"
    }
}
