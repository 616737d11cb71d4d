package app.media

import java.util.concurrent.ConcurrentHashMap

/** Image URLs whose load failed, with the time of the last failure (ms). */
object FailedUrls {
    val failedUrls = ConcurrentHashMap<String, Long>()
}
