/*
 * Checks the stream and category callbacks of ItemDiffCallback. Items count as the same when their
 * ids match, while their contents compare the whole object, so a renamed stream or category is the
 * same item with changed contents.
 */
package app.player

import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ItemDiffCallbackTest {
    /**
     * Only the id, passed fourth, and the name vary; every other field is fixed, so equality rests
     * on those two.
     */
    private fun stream(id: String, name: String) =
        XtreamStream(1, name, "live", id, null, null, null, "7", null, 0, null, 0, "ts", null)

    @Test
    fun itemsMatchByIdAndContentsByEquality() {
        val streams = ItemDiffCallback.streamCallback
        assertTrue(streams.areItemsTheSame(stream("10", "News"), stream("10", "News HD")))
        assertFalse(streams.areContentsTheSame(stream("10", "News"), stream("10", "News HD")))
        assertFalse(streams.areItemsTheSame(stream("10", "News"), stream("11", "News")))
        val categories = ItemDiffCallback.categoryCallback
        // Category id "3" matches in both, but the name and last field differ, so the contents do
        // not.
        assertTrue(categories.areItemsTheSame(XtreamCategory("3", "Sport", null), XtreamCategory("3", "Sports", 0)))
        assertFalse(categories.areContentsTheSame(XtreamCategory("3", "Sport", null), XtreamCategory("3", "Sports", 0)))
    }
}
