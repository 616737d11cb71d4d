package app.player;

import app.math.ClampUtil;
import app.readonly.ListUtils;
import app.text.DateParser;
import app.text.StringUtils;
import util.random.RandomSource;
import util.random.RandomSources;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RetryAfterPolicy extends app.retry.BaseRetryPolicy {
    @Override
    public final long getRetryDelayMs(app.load.LoadErrorInfo loadErrorInfo) {
        Map map;
        Integer statusCode;
        Long retryAfterSeconds;
        Map.Entry entry;
        List list;
        String str;
        IOException iOException = (IOException) loadErrorInfo.exception;
        app.datasource.HttpException httpException = iOException instanceof app.datasource.HttpException ? (app.datasource.HttpException) iOException : null;
        // Non-HTTP errors, and HTTP errors without headers, have no Retry-After value.
        if (httpException == null || (map = httpException.headers) == null) {
            retryAfterSeconds = null;
        } else {
            Iterator it = map.entrySet().iterator();
            while (true) {
                if (it.hasNext()) {
                    entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    // Header names are compared case-insensitively. The first match wins, and only
                    // its first value is parsed, after trimming.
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
            if (entry2 != null && (list = (List) entry2.getValue()) != null && (str = (String) ListUtils.firstOrNull(list)) != null) {
                String string = StringUtils.trim(str).toString();
                if (string != null) {
                    retryAfterSeconds = DateParser.parse(string);
                }
            }
        }
        if (httpException == null) {
            statusCode = null;
        } else {
            statusCode = httpException.statusCode;
        }
        int errorCount = loadErrorInfo.errorCount;
        long delayMs;
        // Codes in retryCodes return the sentinel -9223372036854775807 unchanged, with no jitter.
        if (ListUtils.contains(ErrorClassifier.retryCodes, statusCode)) {
            delayMs = -9223372036854775807L;
        } else if (statusCode == null || statusCode.intValue() != 429) {
            // Exponential backoff: 1s, 2s, 4s, 8s
            delayMs = 1000L << ClampUtil.clamp(errorCount - 1, 0, 3);
        } else if (retryAfterSeconds != null) {
            // For 429 with Retry-After, seconds become ms clamped to 1–60 s, so 120 gives 60000
            // and 0 gives 1000.
            delayMs = ClampUtil.clampLong(retryAfterSeconds.longValue() * 1000, 1000L, 60000L);
        } else {
            // A 429 without a usable Retry-After waits a flat 20 s.
            delayMs = 20000;
        }
        // Adds 0–400 ms of jitter to spread retries. It is skipped for 429 so the server's delay
        // is kept as given, and for the sentinel.
        if (delayMs != -9223372036854775807L && (httpException == null || httpException.statusCode != 429)) {
            RandomSource random = RandomSources.DEFAULT;
            delayMs += (long) ClampUtil.randomIn(new app.ranges.IntRange(0, 400, 1));
        }
        return delayMs;
    }

    public RetryAfterPolicy(int retryCount) {
        super(retryCount);
    }
}
