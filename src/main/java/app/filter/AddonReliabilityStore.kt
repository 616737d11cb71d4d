/*
 * Keeps success and failure counts for each key in memory and mirrors them to shared preferences
 * as "s,f" strings. ensureLoaded reads the stored pairs once. recordOutcome normalizes the key,
 * loads if needed, updates the pair atomically through ReliabilityCounterUpdater, then writes it
 * back.
 */
package app.filter

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap

object AddonReliabilityStore {

    private val counters = ConcurrentHashMap<String, IntArray>()
    @Volatile private var prefs: SharedPreferences? = null

    @JvmStatic
    fun normalizeKey(raw: String): String? {
        // Keeps only the text before the first colon, trimmed and lower-cased: " Foo:bar " gives
        // "foo", and a blank result gives null.
        val key = raw.substringBefore(':').trim().lowercase()
        return key.ifBlank { null }
    }

    fun ensureLoaded(context: Context) {
        if (prefs != null) return
        synchronized(this) {
            if (prefs != null) return
            val p = context.applicationContext.getSharedPreferences(
                "addon_reliability", Context.MODE_PRIVATE
            )
            p.all.forEach { (k, v) ->
                val parts =(v as? String)?.split(',')
                if (parts?.size == 2) {
                    val s = parts[0].toIntOrNull()
                    val f = parts[1].toIntOrNull()
                    if (s != null && f != null) counters[k] = intArrayOf(s, f)
                }
            }
            // Assigned last, so a caller that passes the first null check finds counters already
            // filled.
            prefs = p
        }
    }

    fun recordOutcome(context: Context, rawUrl: String, success: Boolean) {
        val key = normalizeKey(rawUrl) ?: return
        ensureLoaded(context)
        val updater: ReliabilityCounterUpdater = ReliabilityCounterUpdater(success)
        val updated = counters.compute(key, updater)
        if (updated != null) {
            prefs?.edit()?.putString(key, "${updated[0]},${updated[1]}")?.apply()
        }
    }

}
