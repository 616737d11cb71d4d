package com.renvalor.debridxtreamiptv.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.sun.net.httpserver.HttpServer
import java.io.InputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppGlideModuleTest {

    @Test
    fun imagesLoadThroughTheAppsOkHttpClientAskingForImages() {
        val image = byteArrayOf(1, 2, 3, 4)
        var accept: String? = null
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler stores the Accept header the client sent, then replies 200 with the exact
        // content length and the image bytes.
        server.createContext("/poster.png") { ex ->
            accept = ex.requestHeaders.getFirst("Accept")
            ex.sendResponseHeaders(200, image.size.toLong()); ex.responseBody.use { it.write(image) }
        }
        server.start()
        try {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val url = GlideUrl("http://127.0.0.1:${server.address.port}/poster.png")
            @Suppress("UNCHECKED_CAST")
            val loader = Glide.get(context).registry.getModelLoaders(url).first() as com.bumptech.glide.load.model.ModelLoader<GlideUrl, InputStream>
            assertTrue(loader is OkHttpUrlLoader)

            // The fetch reports through a callback, so a latch joins it back to the test thread;
            // both outcomes count down, and a failure leaves body null, which fails the byte
            // comparison.
            val done = CountDownLatch(1)
            var body: ByteArray? = null
            loader.buildLoadData(url, 100, 100, Options())!!.fetcher.loadData(Priority.NORMAL,
                object : DataFetcher.DataCallback<InputStream> {
                    override fun onDataReady(data: InputStream?) { body = data?.readBytes(); done.countDown() }
                    override fun onLoadFailed(e: Exception) { done.countDown() }
                })
            // await returns false after 10 seconds without a callback, which fails the test
            // instead of hanging it.
            assertTrue(done.await(10, TimeUnit.SECONDS))
            assertArrayEquals(image, body)
            assertEquals("image/webp,image/*,*/*;q=0.8", accept)
        } finally {
            server.stop(0)
        }
    }
}
