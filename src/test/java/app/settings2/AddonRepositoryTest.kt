/*
 * Covers how AddonRepository keeps addon and registry URL lists in its SharedPreferences. Entries
 * are trimmed and lose trailing slashes, blank entries are dropped and duplicates merge. A missing
 * or unparsable stored value reads as an empty set. The malformed cases are written straight into
 * the prefs under the keys the repository reads.
 */
package app.settings2

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddonRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun addonUrlsAreStoredNormalizedAndOnce() {
        val repo = AddonRepository(context)
        // The first two entries normalize to the same URL and the blank one is dropped, so two
        // URLs remain.
        repo.saveStremioAddonUrls(listOf(" https://a.test/manifest.json/ ", "https://a.test/manifest.json", "  ", "https://b.test/x/manifest.json"))
        assertEquals(setOf("https://a.test/manifest.json", "https://b.test/x/manifest.json"), repo.getStremioAddonUrls())
        // normalizeUrl strips more than one trailing slash.
        assertEquals("https://c.test/manifest.json", AddonRepository.normalizeUrl("https://c.test/manifest.json//"))
    }

    @Test
    fun missingOrMalformedStoredListsReadAsEmpty() {
        val repo = AddonRepository(context)
        assertEquals(emptySet<String>(), repo.getRegistryUrls())
        // Broken JSON in either key reads as an empty set instead of failing the read.
        repo.getPrefs().edit().putString("pref_addon_registry_urls", "{not json").putString("pref_stremio_addon_urls", "[1,").commit()
        assertEquals(emptySet<String>(), repo.getRegistryUrls())
        assertEquals(emptySet<String>(), repo.getStremioAddonUrls())
        // A valid JSON array of strings is read back as a set.
        repo.getPrefs().edit().putString("pref_addon_registry_urls", "[\"https://r.test/addons.json\"]").commit()
        assertEquals(setOf("https://r.test/addons.json"), repo.getRegistryUrls())
    }
}
