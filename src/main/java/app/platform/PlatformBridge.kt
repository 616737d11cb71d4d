/*
 * Adapts many unrelated interfaces onto one class: most overrides forward straight to Android
 * platform calls (bitmap creation, the codec list, the elapsed-time clock, media data sources),
 * while the rest return fixed values or do nothing. The constructor's variant only changes what
 * c() builds. getInstance lazily creates one process-wide AppManager. The companion adds static
 * helpers for header filtering, filter-type parsing and copying a response without its w field.
 */
package app.platform

import app.search.e5_2
import app.search.i1_2
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.util.Log
import app.core.AppManager
import app.filter.FilterType
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import io.body.i0_2
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import l2.i
import l2.l_2
import l2.o_2
import l2.p_2
import n2.t_2
import n6.f0_2
import n6.g0_2
import o0.e_2
import q4.d_2
import t3.g_2
import y2.n_2
import y2.w_2

open class PlatformBridge(@JvmField val variant: Int) : b7.a_2,
        e5_2,
        h6.a_2,
        p_2,
        Continuation<Any?, Any?>,
        t_2,
        g0_2,
        o7.a_2,
        q0.t_2,
        d_2,
        x4.a_2,
        r2.c_2,
        g_2 {

    override fun B(item: l_2, info: i): u2.m_2 = o_2(item, info)

    fun isWrappedText(sequence: CharSequence?): Boolean = sequence is e_2

    override fun a(width: Int, height: Int, config: Bitmap.Config): Bitmap =
        Bitmap.createBitmap(width, height, config)

    override fun b(index: Int): MediaCodecInfo = MediaCodecList.getCodecInfoAt(index)

    /**
     * Variant 3 yields a new list; any other value yields a cached thread pool whose threads are
     * named from a numbered pattern. v() casts what it receives to ExecutorService, so it can shut
     * down only the pool, not the list.
     */
    override fun c(): Any = when (variant) {
        3 -> ArrayList<Any?>()
        else -> Executors.newCachedThreadPool(i1_2.e("grpc-okhttp-%d"))
    }

    override fun d(bitmap: Bitmap) {
        bitmap.recycle()
    }

    override fun e(): Long = SystemClock.elapsedRealtime()

    /**
     * Throws on every call, as does i(), and next() always reports false.
     */
    override fun f(): Long = throw NoSuchElementException()

    override fun g(db: g5.a_2) {
        // Only rows whose last_enqueue_time is exactly 0 change, and they become -1; every other
        // row keeps its value.
        db.l("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
    }

    /**
     * Capabilities are ignored: the result is true only for the pair ("secure-playback",
     * "video/avc").
     */
    override fun h(feature: String?, mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean =
        "secure-playback" == feature && "video/avc" == mimeType

    override fun i(): Long = throw NoSuchElementException()

    override fun j(input: n_2): Long = -1L

    override fun k() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun l(code: Int, data: Any?) {
        // Codes absent from this table, such as 9, map to an empty message, which is then logged
        // at debug level.
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only the error results carry a throwable.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
            return
        }
        // The nullable cast lets a null data pass, but any non-Throwable value throws
        // ClassCastException here.
        Log.e("ProfileInstaller", message, data as Throwable?)
    }

    override fun m(): w_2 = a3.b_2(-9223372036854775807L)

    @Throws(IOException::class)
    override fun n(extractor: MediaExtractor, data: Any?) {
        // data must be a ByteBuffer, which f0_2 wraps as the extractor's source; any other type
        // fails the cast. w() below does the same for MediaMetadataRetriever.
        val buffer = data as ByteBuffer
        extractor.setDataSource(f0_2(buffer))
    }

    override fun next(): Boolean = false

    override fun o(width: Int, height: Int, config: Bitmap.Config): Bitmap =
        Bitmap.createBitmap(width, height, config)

    override fun onScrollLimit(inputDeviceId: Int, source: Int, axis: Int, isStart: Boolean) {
    }

    override fun onScrollProgress(inputDeviceId: Int, source: Int, axis: Int, deltaInPixels: Int) {
    }

    override fun p(feature: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean = false

    override fun q(): Int = MediaCodecList.getCodecCount()

    override fun r(value: Int) {
    }

    override fun s() {
    }

    override fun t(position: Long) {
    }

    override fun then(task: Task<Any?>): Any? = null

    override fun u(): Boolean = false

    override fun v(pooled: Any?) {
        (pooled as ExecutorService).shutdown()
    }

    override fun w(retriever: MediaMetadataRetriever, data: Any?) {
        val buffer = data as ByteBuffer
        retriever.setDataSource(f0_2(buffer))
    }

    override fun y(): u2.m_2 = o_2(l_2.n, null)

    /**
     * Double-checked locking: the unlocked read avoids taking the lock once the manager exists,
     * and the second read inside the lock stops two racing threads from each building a manager.
     * Passing applicationContext keeps the manager from holding on to an Activity.
     */
    fun getInstance(context: Context): AppManager {
        val current = AppManager.instance
        if (current != null) {
            return current
        }
        return synchronized(this) {
            var existing = AppManager.instance
            if (existing == null) {
                val applicationContext = context.applicationContext
                existing = AppManager(applicationContext)
                AppManager.instance = existing
            }
            existing
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: PlatformBridge? = null

        // False for hop-by-hop header names, which must not be forwarded.
        @JvmStatic
        fun isEndToEnd(name: String?): Boolean =
            !"Connection".equals(name, ignoreCase = true) && !"Keep-Alive".equals(name, ignoreCase = true)
                    && !"Proxy-Authenticate".equals(name, ignoreCase = true) && !"Proxy-Authorization".equals(name, ignoreCase = true)
                    && !"TE".equals(name, ignoreCase = true) && !"Trailers".equals(name, ignoreCase = true)
                    && !"Transfer-Encoding".equals(name, ignoreCase = true) && !"Upgrade".equals(name, ignoreCase = true)

        @JvmStatic
        fun parseFilterType(value: String?): FilterType {
            if (value == null) {
                return FilterType.UNKNOWN
            }
            val key = value.lowercase(Locale.ROOT).trim()
            return FilterType.valuesByName[key] ?: FilterType.UNKNOWN
        }

        // Returns a copy of the response without its body.
        @JvmStatic
        fun stripBody(response: i0_2?): i0_2? {
            var result = response
            // Null input, or a response whose w is already null, is returned as the same object;
            // only otherwise is a new response built through the builder with g cleared.
            if (result?.w != null) {
                val builder = result.p()
                builder.g = null
                result = builder.a()
            }
            return result
        }
    }
}
