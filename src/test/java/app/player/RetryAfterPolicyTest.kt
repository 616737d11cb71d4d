/*
 * Checks the delays RetryAfterPolicy returns for ExoPlayer load errors. A non-retryable status
 * stops retrying, and 429 follows Retry-After clamped to one minute. Other errors back off
 * exponentially with up to 400 ms of jitter and a cap.
 */
package app.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class RetryAfterPolicyTest {
    private val spec = DataSpec(Uri.parse("http://127.0.0.1/live/u/p/1.ts"))
    private val policy = RetryAfterPolicy(3)

    private fun http(code: Int, headers: Map<String, List<String>> = emptyMap()) =
        HttpDataSource.InvalidResponseCodeException(code, null, null, headers, spec, ByteArray(0))

    /**
     * Wraps the exception in the LoadErrorInfo ExoPlayer passes, with count as the error count.
     */
    private fun delay(e: IOException, count: Int = 1) = policy.getRetryDelayMsFor(
        LoadErrorHandlingPolicy.LoadErrorInfo(LoadEventInfo(1, spec, 0), MediaLoadData(C.DATA_TYPE_MEDIA), e, count)
    )

    @Test
    fun nonRetryableCodeStopsRetrying() {
        assertEquals(C.TIME_UNSET, delay(http(404)))
    }

    @Test
    fun tooManyRequestsHonoursRetryAfterClampedToOneMinute() {
        // Header-name case and surrounding spaces don't matter: " 120 " means 120 s, which is
        // capped at 60 s. "5" stays 5 s, and with no header the delay is 20 s.
        assertEquals(60_000L, delay(http(429, mapOf("retry-after" to listOf(" 120 ")))))
        assertEquals(5_000L, delay(http(429, mapOf("Retry-After" to listOf("5")))))
        assertEquals(20_000L, delay(http(429)))
    }

    @Test
    fun otherErrorsBackOffExponentiallyWithJitter() {
        // The third error waits 4 s plus jitter. The tenth is capped at 8 s plus jitter, so a 503
        // backs off like any other error here.
        val third = delay(IOException("reset"), count = 3)
        assertTrue(third in 4_000L..4_400L)
        val tenth = delay(http(503), count = 10)
        assertTrue(tenth in 8_000L..8_400L)
    }
}
