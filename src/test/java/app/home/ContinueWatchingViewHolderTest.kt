/*
 * Checks the episode title format of ContinueWatchingViewHolder, and checks that its touch options
 * sheet passes the item to the remove callback and closes.
 */
package app.home

import android.app.Activity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.debridxtream.tv.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ContinueWatchingViewHolderTest {
    /**
     * An episode of season 1, episode 5 with its series title, shared by both tests.
     */
    private val episode = ContinueWatchingItem("e1", "Pilot", ContentType.EPISODE, seasonNumber = 1, episodeNumber = 5, seriesTitle = "Show")

    @Test
    fun episodeTitleCarriesSeasonAndEpisode() {
        // Season and episode are padded to two digits and joined to the series title with " - ".
        assertEquals("Show - S01E05", ContinueWatchingViewHolder.displayTitle(episode))
        // Without a season number, the title falls back to the series title alone.
        assertEquals("Show", ContinueWatchingViewHolder.displayTitle(episode.copy(seasonNumber = null)))
    }

    @Test
    fun touchOptionsSheetRemovesTheItem() {
        // A bare Activity is enough to host the inflated card and its sheet.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The card is inflated against a parent without attaching to it, so it gets layout params
        // as it would in a list.
        val card = LayoutInflater.from(activity).inflate(R.layout.item_continue_watching_card, FrameLayout(activity), false)
        val holder = ContinueWatchingViewHolder(card)
        var removed: ContinueWatchingItem? = null
        // The third argument receives the removed item; the second is a no-op here.
        holder.showActions(episode, {}, { removed = it }, false)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("Pilot", sheet.findViewById<TextView>(R.id.tv_sheet_title)!!.text.toString())
        sheet.findViewById<TextView>(R.id.tv_sheet_remove)!!.performClick()
        assertEquals(episode, removed)
        // Remove both reports the item and dismisses the sheet.
        assertFalse(sheet.isShowing)
    }
}
