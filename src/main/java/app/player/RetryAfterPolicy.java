package app.player;

import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;
import androidx.media3.datasource.HttpDataSource;
import kotlin.text.StringsKt;
import kotlin.random.Random;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Decides the retry delay for a failed media load. It first reads the HTTP status and any
 * Retry-After header from an InvalidResponseCodeException. It then picks one of four outcomes: no
 * retry for statuses listed in NonRetryableHttpCodes, the header's wait time for 429, a fixed 20
 * seconds for 429 with no usable header, or exponential backoff otherwise. Random jitter is added
 * only to the backoff case.
 */
public final class RetryAfterPolicy extends androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy {
    @Override
    public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        Map map;
        Integer statusCode;
        Long retryAfterSeconds;
        Map.Entry entry;
        List list;
        String str;
        IOException iOException = loadErrorInfo.exception;
        // Errors that are not HTTP response-code errors have no status or headers. Both stay null,
        // so they fall through to plain backoff.
        HttpDataSource.InvalidResponseCodeException httpException = iOException instanceof HttpDataSource.InvalidResponseCodeException ? (HttpDataSource.InvalidResponseCodeException) iOException : null;
        if (httpException == null || (map = httpException.headerFields) == null) {
            retryAfterSeconds = null;
        } else {
            // Header names are matched ignoring case, and the first matching entry wins.
            Iterator it = map.entrySet().iterator();
            while (true) {
                if (it.hasNext()) {
                    entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    if (key != null && key.equalsIgnoreCase("Retry-After")) {
                        break;
                    }
                } else {
                    entry = null;
                    break;
                }
            }
            retryAfterSeconds = null;
            Map.Entry entry2 = entry;
            // Only the first value of the header is used. It is trimmed and parsed as whole
            // seconds, and anything non-numeric gives null.
            if (entry2 != null && (list = (List) entry2.getValue()) != null && (str = (String) CollectionsKt.firstOrNull(list)) != null) {
                String string = StringsKt.trim((CharSequence) str).toString();
                if (string != null) {
                    retryAfterSeconds = StringsKt.toLongOrNull(string);
                }
            }
        }
        if (httpException == null) {
            statusCode = null;
        } else {
            statusCode = httpException.responseCode;
        }
        int errorCount = loadErrorInfo.errorCount;
        long delayMs;
        // -9223372036854775807 is media3's C.TIME_UNSET, which the policy treats as "do not
        // retry". A null status never matches the list.
        if (CollectionsKt.contains(NonRetryableHttpCodes.nonRetryableStatusCodes, statusCode)) {
            delayMs = -9223372036854775807L;
        } else if (statusCode == null || statusCode.intValue() != 429) {
            // Exponential backoff: 1s, 2s, 4s, 8s
            delayMs = 1000L << RangesKt.coerceIn(errorCount - 1, 0, 3);
        } else if (retryAfterSeconds != null) {
            // The header value is clamped to between 1 and 60 seconds. For example, Retry-After:
            // 120 gives 60000 ms and Retry-After: 0 gives 1000 ms. Backoff before this is clamped
            // too: an errorCount of 0 shifts by 0 for 1000 ms, and an errorCount of 6 is capped at
            // a shift of 3 for 8000 ms.
            delayMs = RangesKt.coerceIn(retryAfterSeconds.longValue() * 1000, 1000L, 60000L);
        } else {
            // A 429 whose header is missing or unparseable waits 20 seconds.
            delayMs = 20000;
        }
        // Between 0 and 400 ms is added (inclusive) only to the backoff case. The value
        // -9223372036854775807 and every 429 delay are returned unchanged. For example, a third
        // error may wait anywhere from 4000 to 4400 ms.
        if (delayMs != -9223372036854775807L && (httpException == null || httpException.responseCode != 429)) {
            Random random = Random.Default;
            delayMs += (long) RangesKt.random(new kotlin.ranges.IntRange(0, 400), random);
        }
        return delayMs;
    }

    /**
     * retryCount goes straight to DefaultLoadErrorHandlingPolicy, which uses it as its minimum
     * loadable retry count.
     */
    public RetryAfterPolicy(int retryCount) {
        super(retryCount);
    }
}
