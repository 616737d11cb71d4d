/*
 * Tests MemoryPreferences against the editor rules of the SharedPreferences API. Edits stay
 * pending until apply or commit, and the last put or remove for a key wins. A clear is applied
 * before the puts of the same edit, and registered listeners hear each key that a commit changed,
 * until they are unregistered.
 */
package app.settings2

import android.content.SharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class MemoryPreferencesTest {

    @Test
    fun editsReachTheStoreOnlyOnApplyAndTheLastPutOrRemoveWins() {
        val prefs = MemoryPreferences()
        val editor = prefs.edit().putString("a", "1").putInt("b", 2)
        // Puts on an editor that has not been applied are not visible yet.
        assertNull(prefs.getString("a", null))
        // Within one editor, the later remove cancels the earlier put of a, and the later put of c
        // overrides its remove, so a is absent and c is y.
        editor.remove("a").putString("c", "x").remove("c").putString("c", "y").apply()
        assertFalse(prefs.contains("a"))
        assertEquals(2, prefs.getInt("b", 0))
        assertEquals("y", prefs.getString("c", null))
        // a value of another type gives the default
        assertEquals("d", prefs.getString("b", "d"))
    }

    @Test
    fun clearRunsBeforeThePutsOfTheSameEditAndEveryChangedKeyIsReported() {
        val prefs = MemoryPreferences()
        prefs.edit().putString("old", "1").putBoolean("flag", true).commit()
        val changed = mutableListOf<String?>()
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> changed += key }
        prefs.registerOnSharedPreferenceChangeListener(listener)

        // The clear drops old and flag and the put then adds new, so the listener gets all three
        // keys.
        prefs.edit().clear().putString("new", "2").commit()

        assertEquals(setOf("new"), prefs.all.keys)
        assertEquals(setOf("old", "flag", "new"), changed.toSet())

        prefs.unregisterOnSharedPreferenceChangeListener(listener)
        prefs.edit().putString("later", "3").commit()
        // Still 3: the listener was unregistered before the later key was written.
        assertEquals(3, changed.size)
    }
}
