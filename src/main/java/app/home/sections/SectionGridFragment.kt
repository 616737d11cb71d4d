/*
 * Builds a full-screen dialog that lays out one home row's items as poster cards in a grid. The
 * items are read once from the view model of the HomePhoneFragment in the parent's content
 * container when the view is created, so later changes to that state don't redraw the grid. Each
 * card click dismisses the dialog and then passes the item to that home's router.
 */
package app.home.sections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.home.HomePhoneFragment
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem

/**
 * The phone home's see-all grid: every item of one row (sectionId "continue", "movies", "series"
 * or "recentLive") as poster cards, full screen; a card does what the row's card does.
 */
class SectionGridFragment : DialogFragment() {

    /**
     * The style must be set here, before the dialog is created, to take effect: no title bar, app
     * theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_section_grid, container, false)

    /**
     * The dialog's window exists only once the dialog is built, so the full-screen size is applied
     * here rather than in onCreate.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        view.findViewById<TextView>(R.id.section_grid_title).text = args.getString("title")
        view.findViewById<View>(R.id.section_grid_close).setOnClickListener { dismiss() }
        // The items are the home's current ones (the phone home under the grid).
        val home = parentFragmentManager.findFragmentById(R.id.content_container) as? HomePhoneFragment ?: return
        // Without the home fragment the method returns after setting the title and close button,
        // leaving the grid empty.
        val state = home.viewModel.value.uiState.value
        // Any other sectionId, null included, falls through to the recent live channels.
        val items: List<Any> = when (args.getString("sectionId")) {
            "continue" -> state.continueWatching
            "movies" -> state.top10Movies
            "series" -> state.top10Series
            else -> state.recentLiveChannels
        }
        val grid = view.findViewById<GridLayout>(R.id.section_grid)
        for (item in items) {
            val card = layoutInflater.inflate(R.layout.item_phone_poster, grid, false)
            // Posters fall back to the backdrop when missing; a live channel shows its logo.
            val (title, image) = when (item) {
                is FeaturedItem -> item.title to (item.posterUrl ?: item.backdropUrl)
                is ContinueWatchingItem -> item.title to (item.posterUrl ?: item.backdropUrl)
                else -> (item as RecentLiveChannelItem).channelName to item.channelLogo
            }
            card.findViewById<TextView>(R.id.phone_poster_title).text = title
            card.findViewById<View>(R.id.phone_poster_meta).visibility = View.GONE
            Glide.with(this).load(image).centerCrop().into(card.findViewById<ImageView>(R.id.phone_poster_image))
            card.setOnClickListener {
                // The grid closes before routing; the router still acts through the home fragment,
                // which stays under it.
                dismiss()
                when (item) {
                    is FeaturedItem -> home.router.openFeaturedDetail(item)
                    is ContinueWatchingItem -> home.router.resume(item)
                    else -> home.router.playChannel(item as RecentLiveChannelItem)
                }
            }
            grid.addView(card)
        }
    }

    companion object {
        /**
         * The keys set here are the ones onViewCreated reads back.
         */
        fun newInstance(sectionId: String, title: String, filterId: String?): SectionGridFragment =
            SectionGridFragment().apply { arguments = bundleOf("sectionId" to sectionId, "title" to title, "filterId" to filterId) }
    }
}
