/*
 * Exercises the phone browse grid's sort, category and filter sheets through MainActivity, against
 * an Xtream stub whose catalogue is the shared file plus two extra Drama titles. Each sheet is a
 * BottomSheetDialog fetched as the latest dialog, and its rows are found by their label text. The
 * grid's contents are read from the adapter's snapshot rather than from views, and every change is
 * polled until it shows.
 */
package app.phone.browse

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.debridxtream.tv.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.openSyncedMain
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File

/** The phone browse's sort, filter and category sheets, reached from the phone bottom navigation. */
@RunWith(RobolectricTestRunner::class)
class PhoneBrowseSheetsTest {
    // The shared catalogue plus two more dramas: one tagged English and 4K, one French.
    private val data = File.createTempFile("xtream", ".json").apply {
        // A temp copy leaves the shared stub file unchanged. The two new entries join category 10,
        // each with its own tag, rating and added time.
        val json = JSONObject(File("../stubs/xtream/xtream-data.json").readText())
        val movies = json.getJSONArray("vod_streams")
        movies.put(JSONObject(mapOf("name" to "|EN| Alpha Dawn 4K", "stream_id" to 303, "rating_5based" to 4.5, "added" to "1700003000", "category_id" to "10", "container_extension" to "mp4")))
        movies.put(JSONObject(mapOf("name" to "|FR| Zero Hour", "stream_id" to 304, "rating_5based" to 2.0, "added" to "1700000500", "category_id" to "10", "container_extension" to "mp4")))
        writeText(json.toString())
    }
    private val server = XtreamStubServer(data, 0).start()

    @After
    fun tearDown() {
        server.stop()
        // Removes the temp catalogue once the stub has stopped.
        data.delete()
    }

    /**
     * The titles come from the adapter's snapshot of loaded items, so no layout pass is needed.
     */
    private fun shown(browse: PhoneBrowseFragment) = browse.adapter.snapshot().items.map { it.title }

    private fun sheet(): BottomSheetDialog = ShadowDialog.getLatestDialog() as BottomSheetDialog

    /** The row of [list] whose text view [id] reads [text]. */
    private fun row(list: ViewGroup, id: Int, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(id).text.toString() == text }

    @Test
    fun theSheetsSortFilterAndChangeTheCategoryOfTheGrid() {
        val main = openSyncedMain(server.baseUrl, "home")
        val nav = main.findViewById<LinearLayout>(R.id.phone_bottom_nav)
        (0 until nav.childCount).map { nav.getChildAt(it) as TextView }.first { it.text == main.getString(R.string.nav_movies) }.performClick()
        // Runs the pending navigation transaction, so the browse fragment is in the container
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val browse = main.supportFragmentManager.findFragmentById(R.id.content_container) as PhoneBrowseFragment
        // The grid opens with the three Drama titles: The Long Road and the two added ones.
        waitFor { shown(browse).size == 3 }
        // Recently added first, as the sort button says.
        assertEquals(listOf("|EN| Alpha Dawn 4K", "The Long Road", "|FR| Zero Hour"), shown(browse))
        val sortButton = main.findViewById<TextView>(R.id.phone_browse_sort)
        assertEquals(main.getString(R.string.phone_sort_recent), sortButton.text.toString())

        // Sort: A to Z.
        sortButton.performClick()
        row(sheet().findViewById(R.id.phone_bsort_list)!!, R.id.phone_bsort_label, main.getString(R.string.phone_sort_az)).performClick()
        waitFor { shown(browse).first() == "The Long Road" }
        assertEquals(listOf("The Long Road", "|EN| Alpha Dawn 4K", "|FR| Zero Hour"), shown(browse))
        // The sort button's label follows the chosen order.
        assertEquals(main.getString(R.string.phone_sort_az), sortButton.text.toString())

        // Category: the sheet lists the categories with their counts; Comedy shows its movie.
        main.findViewById<View>(R.id.phone_browse_categories).performClick()
        val categories = sheet().findViewById<LinearLayout>(R.id.phone_bcat_list)!!
        // Drama counts 3: the shared drama plus the two added entries.
        assertEquals("3", row(categories, R.id.phone_cat_name, "Drama").findViewById<TextView>(R.id.phone_cat_count).text.toString())
        row(categories, R.id.phone_cat_name, "Comedy").performClick()
        waitFor { shown(browse) == listOf("Laugh Track") }
        main.findViewById<View>(R.id.phone_browse_categories).performClick()
        // Switching back to Drama restores its three titles before the filters are tried.
        row(sheet().findViewById(R.id.phone_bcat_list)!!, R.id.phone_cat_name, "Drama").performClick()
        waitFor { shown(browse).size == 3 }

        // Filter: the languages come from the titles' tags; 4K leaves one title, counted before Apply.
        main.findViewById<View>(R.id.phone_browse_filters).performClick()
        val filters = sheet()
        val languages = filters.findViewById<ViewGroup>(R.id.phone_bfil_language)!!
        // Only the two added titles carry language tags, |EN| and |FR|, so those give the two
        // language chips.
        assertEquals(listOf("EN", "FR"), (0 until languages.childCount).map { languages.getChildAt(it).findViewById<TextView>(R.id.phone_fchip_name).text.toString() })
        row(filters.findViewById(R.id.phone_bfil_quality)!!, R.id.phone_fchip_name, "4K").performClick()
        val apply = filters.findViewById<TextView>(R.id.phone_bfil_apply)!!
        // The apply button's label shows the match count before anything is applied.
        waitFor { apply.text.toString() == main.getString(R.string.phone_filter_show, "1") }
        apply.performClick()
        waitFor { shown(browse) == listOf("|EN| Alpha Dawn 4K") }
        // After Apply, the filters button shows its label, two spaces and the number of active
        // filters.
        assertEquals(main.getString(R.string.phone_filters) + "  1", main.findViewById<TextView>(R.id.phone_browse_filters).text.toString())
    }
}
