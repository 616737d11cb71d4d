/*
 * Drives an episode panel whose list, title, message and loading indicator share one root view,
 * and gives the list a carousel look by shrinking, fading and lowering rows by their distance from
 * its vertical center. showEpisodes, showMessage and setLoading each choose which of the list,
 * message or loading view is shown and where focus goes, and any of the first two slides the root
 * in if it was hidden. The carousel effect is reapplied on every scroll and every child attach, so
 * rows are restyled as they enter. moveSelection keeps its own focused position across calls and
 * moves it by a delta.
 */
package app.player

import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.cache3.EpisodeEntity2
import com.debridxtream.tv.R

class EpisodeBrowserController(
    private val root: View,
    private val callback: (EpisodeEntity2) -> Unit
) {
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.rv_episodes)
    private val titleView: TextView = root.findViewById(R.id.tv_episode_browser_title)
    private val messageView: TextView = root.findViewById(R.id.tv_episode_browser_message)
    private val loadingView: View = root.findViewById(R.id.pb_loading)
    private val adapter = EpisodeBrowserAdapter(callback)
    /**
     * Position last chosen by moveSelection, or -1 before any move; it is not reset when a new
     * list is submitted, so moveSelection checks it against the current item count before use.
     */
    private var focusedPosition = -1
    /**
     * Row height in pixels from 86 dp, e.g. 86 × 2.0 density = 172 px; toInt truncates any
     * fraction.
     */
    val itemHeight = (86f * root.resources.displayMetrics.density).toInt()

    init {
        recyclerView.adapter = adapter
        recyclerView.isFocusable = true
        // The list takes focus itself only when none of its rows can take it.
        recyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        // Scaled rows and raised rows can draw past their own and the list's bounds.
        recyclerView.clipChildren = false
        recyclerView.clipToPadding = false
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        recyclerView.addItemDecoration(SpacingItemDecoration(this))

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                applyCarouselEffect()
            }
        })

        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                applyCarouselEffect()
            }
            override fun onChildViewDetachedFromWindow(view: View) {}
        })

        // Starts hidden, so the first showEpisodes or showMessage call runs animateIn.
        root.visibility = View.GONE
    }

    fun animateIn() {
        val density = root.resources.displayMetrics.density
        // Starts 80 dp to the right and transparent, then slides to its place and fades in over
        // 400 ms.
        root.translationX = 80f * density
        root.alpha = 0f
        root.animate()
            .translationX(0f)
            .alpha(1f)
            .setDuration(400)
            .setInterpolator(PathInterpolator(0.4f, 0f, 0.2f, 1f))
            .start()
    }

    /**
     * Distance is measured in row heights from the list's center and capped at 2.5. With 172 px
     * rows and a row center 100 px off center, dist ≈ 0.58, giving scale ≈ 0.92, alpha ≈ 0.77 and
     * z ≈ 23. At the cap, scale is 0.675, z is 0, and alpha would be 0, so the 0.12 floor applies.
     */
    fun applyCarouselEffect() {
        val centerY = recyclerView.height / 2f
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val childCenter = (child.top + child.bottom) / 2f
            // An unmeasured row has height 0; the floor of 1 keeps the division finite.
            val itemH = child.height.coerceAtLeast(1)
            val dist = kotlin.math.abs((childCenter - centerY) / itemH)
            val clamped = dist.coerceAtMost(2.5f)

            child.scaleX = (1f - clamped * 0.13f).coerceAtLeast(0.60f)
            child.scaleY = (1f - clamped * 0.13f).coerceAtLeast(0.60f)
            child.alpha  = (1f - clamped * 0.40f).coerceAtLeast(0.12f)
            // The centered row sits highest, so it draws over neighbours it overlaps.
            child.translationZ =  (30f - clamped * 12f)
        }
    }

    fun showEpisodes(series: String?, name: String?, color: String?, episodes: List<EpisodeEntity2>) {
        name?.let { titleView.text = it }

        // Blank text and the literal text "null" in any letter case both become null.
        val cleanColor = color?.takeIf {
            it.isNotBlank() && it.lowercase() != "null"
        }

        adapter.posterUrl = cleanColor
        adapter.notifyDataSetChanged()

        adapter.seriesId = name

        adapter.selectedKey = series
        adapter.notifyDataSetChanged()

        Log.e(
            "IPTV_EP_LOAD_FIX",
            "CONTROLLER submit count=${episodes.size}"
        )

        // The callback runs once the new list is applied; posting defers the effect until rows
        // have been laid out at their new positions.
        adapter.submitList(episodes) {
            if (episodes.isNotEmpty()) {
                recyclerView.post {
                    applyCarouselEffect()
                }
            }
        }

        // Checked before showing, so the slide-in plays only on a hidden-to-visible change.
        val wasHidden = root.visibility != View.VISIBLE
        root.visibility = View.VISIBLE
        if (wasHidden) {
            animateIn()
        }

        messageView.visibility = View.GONE

        // Focus goes to the spinner while a load is still shown; otherwise it is posted so the
        // list can lay out its rows before taking focus.
        if (loadingView.visibility == View.VISIBLE) {
            loadingView.isFocusable = true
            loadingView.requestFocus()
        } else {
            recyclerView.post {
                recyclerView.requestFocus()
            }
        }
    }

    fun showMessage(message: String, title: String?) {
        title?.let { titleView.text = it }

        Log.e(
            "IPTV_EP_LOAD_FIX",
            "CONTROLLER message=$message"
        )

        // Empties the list so old episodes are not shown when the list is made visible again.
        adapter.submitList(emptyList())

        val wasHidden = root.visibility != View.VISIBLE
        root.visibility = View.VISIBLE
        if (wasHidden) {
            animateIn()
        }

        loadingView.visibility = View.GONE
        recyclerView.visibility = View.GONE
        messageView.text = message
        messageView.visibility = View.VISIBLE

        // With the list and spinner gone, the message is made focusable so focus has somewhere to
        // land.
        messageView.isFocusable = true
        messageView.requestFocus()
    }

    fun setLoading(isLoading: Boolean) {
        Log.e("IPTV_EP_LOAD_FIX", "CONTROLLER loading=$isLoading")

        // Spinner and list are shown one at a time, and the message is always hidden here.
        loadingView.visibility =
            if (isLoading) View.VISIBLE else View.GONE

        recyclerView.visibility =
            if (isLoading) View.GONE else View.VISIBLE

        messageView.visibility = View.GONE

        if (isLoading) {
            loadingView.isFocusable = true
            loadingView.requestFocus()
        } else {
            recyclerView.post {
                recyclerView.requestFocus()
            }
        }
    }

    fun hide() {
        // Stops a running slide-in so it does not keep changing a hidden root.
        root.animate().cancel()
        root.visibility = View.GONE
    }

    /**
     * The start position is focusedPosition if in range, else the focused row's adapter position,
     * else 0. The result is clamped, e.g. 10 items, position 8, delta 5 gives 9.
     */
    fun moveSelection(delta: Int) {
        val currentRecyclerView = recyclerView
        val total = adapter.itemCount

        if (total == 0) return

        val currentPosition = focusedPosition
            .takeIf { it in 0 until total }
            ?: currentRecyclerView.focusedChild
                ?.let(currentRecyclerView::getChildAdapterPosition)
                ?.takeIf { it in 0 until total }
            ?: 0

        val nextPosition = (currentPosition + delta).coerceIn(0, total - 1)

        focusedPosition = nextPosition

        // Posted so the lookup runs after pending layout; if the target row is not bound yet, the
        // list only scrolls to it and does not focus it.
        currentRecyclerView.post {
            val holder = currentRecyclerView.findViewHolderForAdapterPosition(nextPosition) as? EpisodeViewHolder
            if (holder != null) {
                holder.itemView.requestFocus()
            } else {
                currentRecyclerView.scrollToPosition(nextPosition)
            }
        }
    }
}

/**
 * Holds two ints, where only first can be reassigned, and five independent SparseArray<Any> maps,
 * each created empty.
 */
internal class SparseArrayBundle(
    var first: Int,
    val second: Int
) {
    val firstArray = SparseArray<Any>()
    val secondArray = SparseArray<Any>()
    val thirdArray = SparseArray<Any>()
    val fourthArray = SparseArray<Any>()
    val fifthArray = SparseArray<Any>()
}
