/*
 * Decides how long to wait before retrying a failed load, based on the error it failed with. A
 * status code in the host's non-retryable list stops retries. A 429 waits as long as its
 * Retry-After header asks, held to 1 to 60 s, or 20 s without one. Anything else backs off
 * exponentially with random jitter.
 */
package app.player;

import app.loader.LoadErrorInfo;
import app.net.HttpResponseException;
import app.range.IntProgression;
import app.readonly.ListUtils;
import app.retry.RetryPolicyBase;
import app.text.DateParser;
import app.text.StringUtils;
import app.util.ClampUtil;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import util.random.RandomCompanion;
import util.random.RandomSource;

public final class HttpRetryPolicy extends RetryPolicyBase {
   public final PlayerHost host;

   public HttpRetryPolicy(PlayerHost host) {
      super(2);
      this.host = host;
   }

   @Override
   public final long getRetryDelayMs(LoadErrorInfo info) {
      // info.exception must be an IOException. The status below stays null for any IOException
      // that is not an HttpResponseException, and a null status takes the backoff branch.
      IOException error = (IOException) info.exception;
      boolean isHttpError = error instanceof HttpResponseException;
      Number retryAfterSeconds = null;
      HttpResponseException httpError;
      if (isHttpError) {
         httpError = (HttpResponseException) error;
      } else {
         httpError = null;
      }

      Integer statusCode;
      if (httpError != null) {
         statusCode = httpError.statusCode;
      } else {
         statusCode = null;
      }

      // Status codes that will not improve on retry: give up at once.
      if (ListUtils.contains(this.host.nonRetryableCodes, statusCode)) {
         return -9223372036854775807L;
      }

      if (statusCode == null || statusCode.intValue() != 429) {
         // Exponential backoff from 1 s to 8 s plus up to 400 ms of jitter.
         long backoff = 1000L << ClampUtil.clamp(info.errorCount - 1, 0, 3);
         IntProgression jitter = new IntProgression(0, 400, 1);
         RandomSource defaultRandom = RandomCompanion.Default;
         return backoff + ClampUtil.randomIn(jitter);
      }

      // 429: honour a Retry-After header given in seconds.
      HttpResponseException tooManyRequests;
      if (isHttpError) {
         tooManyRequests = (HttpResponseException) error;
      } else {
         tooManyRequests = null;
      }

      Map headers;
      if (tooManyRequests != null) {
         headers = tooManyRequests.headers;
      } else {
         headers = null;
      }

      if (headers != null) {
         Iterable entries = headers.entrySet();
         if (entries != null) {
            Iterator iterator = entries.iterator();
            Object match;
            String key;
            do {
               if (!iterator.hasNext()) {
                  match = null;
                  break;
               }
               match = iterator.next();
               key = (String) ((Map.Entry) match).getKey();
            } while (key == null || !key.equalsIgnoreCase("Retry-After"));

            Map.Entry entry = (Map.Entry) match;
            if (entry != null) {
               List values = (List) entry.getValue();
               if (values != null) {
                  String first = (String) ListUtils.firstOrNull(values);
                  if (first != null) {
                     String trimmed = StringUtils.trim(first).toString();
                     if (trimmed != null) {
                        retryAfterSeconds = DateParser.parseRetryAfter(trimmed);
                     }
                  }
               }
            }
         }
      }

      if (retryAfterSeconds != null) {
         // Seconds become milliseconds and are held to 1 to 60 s, so Retry-After 120 gives 60000
         // and 0 gives 1000.
         return ClampUtil.clampLong(retryAfterSeconds.longValue() * 1000L, 1000L, 60000L);
      }
      // A 429 without a readable Retry-After value waits a fixed 20 s.
      return 20000L;
   }
}
