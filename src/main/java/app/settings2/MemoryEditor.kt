/*
 * Stages edits for a MemoryPreferences and writes them into its values map on commit. A requested
 * clear is applied first, then removals, then puts, and afterwards every listener is told about
 * every changed key. A put and a remove of the same key cancel each other, so the last call for a
 * key wins.
 */
package app.settings2

import android.content.SharedPreferences
import java.io.Serializable

class MemoryEditor(
    private val prefs: MemoryPreferences
) : SharedPreferences.Editor {
    private val pendingPuts = LinkedHashMap<String, Serializable>()
    private val pendingRemovals = LinkedHashSet<String>()
    private var clearRequested = false

    override fun putString(key: String, value: String?): SharedPreferences.Editor = apply {
        // Null removes the key, since the ConcurrentHashMap behind MemoryPreferences cannot store
        // null.
        if (value == null) remove(key) else stagePut(key, value)
    }

    override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor = apply {
        // Copies into a new set so later changes to the caller's set do not alter the staged
        // value.
        if (values == null) remove(key) else stagePut(key, values.toCollection(LinkedHashSet()))
    }

    override fun putInt(key: String, value: Int): SharedPreferences.Editor = apply {
        stagePut(key, value as Serializable)
    }

    override fun putLong(key: String, value: Long): SharedPreferences.Editor = apply {
        stagePut(key, value as Serializable)
    }

    override fun putFloat(key: String, value: Float): SharedPreferences.Editor = apply {
        stagePut(key, value as Serializable)
    }

    override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor = apply {
        stagePut(key, value)
    }

    override fun remove(key: String): SharedPreferences.Editor = apply {
        pendingRemovals.add(key)
        pendingPuts.remove(key)
    }

    override fun clear(): SharedPreferences.Editor = apply {
        clearRequested = true
    }

    override fun commit(): Boolean {
        val changedKeys = linkedSetOf<String>()

        // Clear runs before the staged puts, so puts from this same editor survive it, and every
        // key present beforehand is reported as changed.
        if (clearRequested) {
            changedKeys += prefs.values.keys
            prefs.values.clear()
        }

        pendingRemovals.forEach { key ->
            prefs.values.remove(key)
            changedKeys += key
        }
        pendingPuts.forEach { (key, value) ->
            prefs.values[key] = value
            changedKeys += key
        }

        // Copies the listeners under their lock so the callbacks run outside it.
        val listeners = synchronized(prefs.listeners) { prefs.listeners.toList() }
        for (key in changedKeys) {
            for (listener in listeners) {
                listener.onSharedPreferenceChanged(prefs, key)
            }
        }
        return true
    }

    /**
     * Writes synchronously: apply is just commit with the result dropped.
     */
    override fun apply() {
        commit()
    }

    private fun stagePut(key: String, value: Serializable) {
        pendingPuts[key] = value
        pendingRemovals.remove(key)
    }
}
