/*
 * Runs a two-tab library page with Watching and Saved tabs. The constructor sets the grid's column
 * count from the screen width, builds one clickable row per entry in tabs, then styles the rows.
 * Callers fill watchingItems and savedItems and call showItems. showItems picks the selected tab's
 * list, refreshes the tab labels and styling, shows or hides the empty message, and maps each item
 * to a card for the adapter. Every size is in dp times density, taken from one of two metric sets
 * chosen by the dpad-focus resource flag.
 */
package app.ui2

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.DebridContentItem
import app.search.MediaSearchController
import com.debridxtream.tv.R

class LibraryScreen(
    fragment: LiveFragment,
    private val root: View,
    private val host: MediaSearchController,
) {
    private val density = root.resources.displayMetrics.density
    private val context = root.context
    // Value of R.bool.ui_uses_dpad_focus
    private val usesDpadFocus = root.resources.getBoolean(R.bool.ui_uses_dpad_focus)
    /**
     * Every value in the dpad set is larger than its touch counterpart. The meaning of each
     * position is set by TabMetrics.
     */
    private val metrics = if (usesDpadFocus) {
        TabMetrics(48, 16, 8, 16f, 13f, 10f)
    } else {
        TabMetrics(23, 11, 2, 6.5f, 8f, 5f)
    }

    private val tabsRow: LinearLayout = root.findViewById(R.id.libTabsRow)
    private val countText: TextView = root.findViewById(R.id.lib_count)
    private val grid: RecyclerView = root.findViewById(R.id.libraryGrid)
    private val emptyText: TextView = root.findViewById(R.id.lib_empty)
    private val adapter = LibraryCardAdapter()

    var watchingItems: List<DebridContentItem> = emptyList()
    var savedItems: List<DebridContentItem> = emptyList()
    var selectedTab = "watching"

    private val tabs = listOf(
        Triple("watching", "Watching", R.drawable.ic_stremio_clock),
        Triple("saved", "Saved", R.drawable.ic_stremio_bookmark),
    )

    init {
        val width = context.resources.displayMetrics.widthPixels
        // Example: a 1920 px wide screen at density 2 in dpad mode gives (1920 − 64) / 272 = 6.8,
        // truncated to 6 columns. The floor is 2 columns for dpad and 1 for touch.
        val spanCount = if (usesDpadFocus) {
            val s = ((width - 32 * density) / (136 * density)).toInt()
            if (s < 2) 2 else s
        } else {
            val s = ((width - 70 * density) / (81 * density)).toInt()
            if (s < 1) 1 else s
        }
        grid.layoutManager = GridLayoutManager(context, spanCount)
        grid.adapter = adapter
        grid.itemAnimator = null

        // Clearing first keeps the child order equal to the order of tabs. updateTabs relies on
        // this when it pairs child index with tabs[index].
        tabsRow.removeAllViews()
        tabs.forEach { tab ->
            val key = tab.first
            val label = tab.second
            val icon = tab.third
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding((metrics.padH * density).toInt(), 0, (metrics.padH * density).toInt(), 0)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (metrics.height * density).toInt(),
                ).apply { marginEnd = (metrics.gap * density).toInt() }
                isFocusable = true
            }
            row.addView(ImageView(context).apply {
                setImageResource(icon)
                val size = (metrics.iconSize * density).toInt()
                layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = (6 * density).toInt() }
            })
            // The text starts empty; updateTabs fills in the label, colour and font.
            row.addView(TextView(context).apply {
                textSize = metrics.textSize
                setIncludeFontPadding(false)
            })
            // A tab click reruns showItems, which also restyles every tab through updateTabs.
            row.setOnClickListener {
                selectedTab = key
                showItems()
            }
            FocusHighlight.applyFocusScale(row, 1.05f)
            tabsRow.addView(row)
        }
        // Styles the rows before any items arrive, so in dpad mode the counts start at 0.
        updateTabs()
    }

    fun showItems() {
        // Any selectedTab value other than "watching" shows the saved list.
        val bucket = when (selectedTab) {
            "watching" -> LibBucket(watchingItems, "WATCHING", -0xe0a07, -0x33ff8801)
            else -> LibBucket(savedItems, "SAVED", -0xfbefec, -0x587406)
        }
        updateTabs()
        countText.text = countText.context.getString(R.string.f_titles_count, bucket.items.size)
        emptyText.visibility = if (bucket.items.isEmpty()) View.VISIBLE else View.GONE
        emptyText.setText(
            if (selectedTab == "watching") R.string.phone_library_empty_watching
            else R.string.phone_library_empty_saved,
        )
        // Progress is an integer percentage that is truncated. Example: a 1,800,000 ms resume
        // position with a 7,200,000 ms duration gives 25. A missing or zero duration gives 0, and
        // a missing resume position also gives 0.
        adapter.items = bucket.items.map { item ->
            // Percentage of the title already watched
            val progress = if ((item.durationMs ?: 0L) > 0L) {
                (((item.resumePositionMs ?: 0L) * 100L) / (item.durationMs ?: 1L)).toInt()
            } else 0
            // A progress bar is only flagged on the Watching tab when progress is above 0. The
            // poster falls back to the backdrop URL, and clicking a card hands the item to
            // host.onItemClick.
            StremioLibraryCard(
                title = DefaultTitleFormatter.format(item.title),
                year = item.year ?: "",
                status = bucket.status,
                statusColor = bucket.statusColor,
                statusBg = bucket.statusBg,
                hasProgress = selectedTab == "watching" && progress > 0,
                progress = progress,
                posterUrl = item.posterUrl ?: item.backdropUrl,
            ) { host.onItemClick(item) }
        }
        // Uses a full refresh because the whole list is replaced on every call.
        adapter.notifyDataSetChanged()
    }

    fun updateTabs() {
        for (index in 0 until tabsRow.childCount) {
            // The casts depend on the structure built in init: an ImageView at child 0 and a
            // TextView at child 1.
            val row = tabsRow.getChildAt(index) as LinearLayout
            val tab = tabs[index]
            val key = tab.first
            val label = tab.second
            val selected = key == selectedTab
            val textColor = if (selected) -0xfbefec else -0x6b5c48
            (row.getChildAt(0) as ImageView).setColorFilter(if (selected) -0xfbefec else -0x9b8b75)
            val bucketItems = if (key == "watching") watchingItems else savedItems
            (row.getChildAt(1) as TextView).apply {
                // In dpad mode the label carries the tab's item count after two spaces, such as
                // "Saved  3". The touch layout shows the bare label.
                val labelText = if (usesDpadFocus) "$label  ${bucketItems.size}" else label
                setText(labelText)
                setTextColor(textColor)
                FontLoader.applyTypeface(R.font.outfit_semibold, this)
            }
            // The selected tab gets a diagonal gradient fill. Other tabs get a translucent fill
            // with a 1 dp translucent outline, using the same corner radius.
            row.background = if (selected) {
                GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(-0xff8801, -0xff0f01)).apply {
                    cornerRadius = metrics.radius * density
                }
            } else {
                GradientDrawable().apply {
                    cornerRadius = metrics.radius * density
                    setColor(0x0dffffff)
                    setStroke((1 * density).toInt(), 0x1affffff)
                }
            }
        }
    }
}
