/*
 * Holds preferences only in memory, in a concurrent map that MemoryEditor writes; MemoryEditor
 * also reads the listener set under its lock. Typed getters return the default when a key is
 * absent or holds another type.
 */
package app.settings2

import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap

class MemoryPreferences : SharedPreferences {
    val values = ConcurrentHashMap<String, Any>()
    val listeners = LinkedHashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

    /**
     * Returns a copy, so later edits do not show in it.
     */
    override fun getAll(): MutableMap<String, *> = HashMap(values)

    override fun getString(key: String, defValue: String?): String? =
        values[key] as? String ?: defValue

    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? {
        val value = values[key]
        // Returns a new set of only the String elements, so callers can change it without touching
        // the stored data.
        val set = value as? Set<*> ?: return defValues
        return set.filterIsInstance<String>().toMutableSet()
    }

    override fun getInt(key: String, defValue: Int): Int = values[key] as? Int ?: defValue

    override fun getLong(key: String, defValue: Long): Long = values[key] as? Long ?: defValue

    override fun getFloat(key: String, defValue: Float): Float = values[key] as? Float ?: defValue

    override fun getBoolean(key: String, defValue: Boolean): Boolean = values[key] as? Boolean ?: defValue

    override fun contains(key: String): Boolean = values.containsKey(key)

    override fun edit(): SharedPreferences.Editor = MemoryEditor(this)

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) { listeners += listener }
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) { listeners -= listener }
    }
}
