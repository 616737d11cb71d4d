/*
 * Checks that recordOutcome keeps per-addon success and failure counts in the addon_reliability
 * preferences under a normalized key. Both counts are halved once their total passes 200.
 */
package app.filter

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddonReliabilityStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun stored(key: String) =
        context.getSharedPreferences("addon_reliability", Context.MODE_PRIVATE).getString(key, null)

    @Test
    fun recordsOutcomesPerAddonKeyAndHalvesPast200() {
        AddonReliabilityStore.recordOutcome(context, " Torrentio:https://x/manifest.json", true)
        AddonReliabilityStore.recordOutcome(context, "torrentio:other", false)
        // Both keys normalize to torrentio: the leading space and upper case go, along with
        // everything from the colon on. The value is stored as successes, failures.
        assertEquals("1,1", stored("torrentio"))
        // 199 more successes make 200 against 1 failure. Halving uses whole numbers, so 200
        // becomes 100 and 1 becomes 0.
        repeat(199) { AddonReliabilityStore.recordOutcome(context, "torrentio:u", true) }
        // 200 successes and 1 failure total 201, so both halve
        assertEquals("100,0", stored("torrentio"))
    }

    @Test
    fun blankKeyIsDropped() {
        // A key blank before the colon normalizes to null, and recording under it writes no entry
        // at all.
        assertNull(AddonReliabilityStore.normalizeKey("  :https://x"))
        AddonReliabilityStore.recordOutcome(context, " :x", true)
        assertEquals(0, context.getSharedPreferences("addon_reliability", Context.MODE_PRIVATE).all.size)
    }
}
