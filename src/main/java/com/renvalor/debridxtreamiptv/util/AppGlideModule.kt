/*
 * Configures Glide's global image pipeline. applyOptions sets the memory and disk cache sizes, the
 * default request options and the log level. registerComponents swaps the network loader for one
 * backed by an OkHttp client that adds an interceptor and 15-second connect and read timeouts.
 */
package com.renvalor.debridxtreamiptv.util

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import android.content.Context
import com.bumptech.glide.module.AppGlideModule as GlideAppModule
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.debridxtream.tv.R
import okhttp3.OkHttpClient
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.resource.bitmap.Downsampler
import network.ImageRequestInterceptor
import java.util.concurrent.TimeUnit
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import java.io.InputStream

/**
 * Glide configuration: memory and disk caches, default request options
 * and an OkHttp client with timeouts for image loading.
 */
class AppGlideModule : GlideAppModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 32 * 1024 * 1024 = 33,554,432 bytes for the in-memory LRU cache, converted with toLong
        // for the LruResourceCache constructor.
        val memoryCacheSize = 32 * 1024 * 1024

        // Memory cache
        builder.setMemoryCache(LruResourceCache(memoryCacheSize.toLong()))

        // Disk cache
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, IMAGE_CACHE_FOLDER, DISK_CACHE_SIZE.toLong()))

        // Default request options
        builder.setDefaultRequestOptions(RequestOptions()
            .format(DecodeFormat.PREFER_ARGB_8888)
            .set(Downsampler.ALLOW_HARDWARE_CONFIG, false)
            .placeholder(R.drawable.tv_card_placeholder)
            .error(R.drawable.tv_card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false))

        // Enable debug logging
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            builder.setLogLevel(Log.DEBUG)
        }
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        try {
            val client = OkHttpClient.Builder().apply {
                interceptors().add(ImageRequestInterceptor())
                // These timeouts limit each connect and each read, not the whole request, so an
                // image stream that stalls fails after 15 seconds.
                connectTimeout(15L, TimeUnit.SECONDS)
                readTimeout(15L, TimeUnit.SECONDS)
            }.build()

            // replace removes the existing GlideUrl-to-InputStream loaders, so every URL load then
            // goes through this client and its interceptor.
            registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
        } catch (e: Exception) {
            // If building the client throws, the registry is left unchanged and images still load,
            // but without the interceptor and timeouts.
            Log.e("GLIDE_DEBUG", "Failed to create OkHttpClient", e)
        }
    }

    companion object {
        /**
         * 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an Int before toLong is
         * applied.
         */
        private const val DISK_CACHE_SIZE = 500 * 1024 * 1024  // 500MB
        private const val IMAGE_CACHE_FOLDER = "image_cache"
    }
}
