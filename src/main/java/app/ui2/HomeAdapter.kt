/*
 * Backs two different lists with one class: the constructor used fixes mode, and the untyped
 * fields hold different objects per mode, which every override casts back after branching on mode.
 * In mode 1, items holds the ContinueWatchingItem list, onClick, onFocused, data and aux hold the
 * click, focus, open-detail and remove handlers, and each bind wires them into listeners on the
 * card and its buttons. In mode 2, data holds the categories, items the selected category id and
 * aux the count map, and a bind colours each chip by whether it is selected. updateCategoryCounts
 * swaps the count map and rebinds only the chips whose count changed.
 */
package app.ui2

import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.ClickDispatcher
import app.history.ContinueWatchingIds
import app.home.ActionHandler
import app.home.ContinueWatchingClickListener
import app.home.ContinueWatchingLongClickListener
import app.home.ContinueWatchingViewHolder
import app.home.FocusHandler
import app.home.HomeKeyListener
import app.image.ImageBinding
import app.live.BackgroundUtils
import app.live.ColorPalette
import app.live.LiveCategoryViewHolder
import app.live.LiveChipClickHandler
import app.media.ImageUrls
import app.series.ActionHandler2
import app.series.ChipFocusListener2
import app.series.ViewKeyHandler
import app.settings.CategoryHandler
import app.settings.ClickActions
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import ui.settings.adapters.ContinueWatchingFocusListener

/**
 * Adapter shared by two lists, selected by [mode]: 1 = continue-watching cards, 2 = live category
 * chips (mode 0, the debrid home's rows, is [HomeRowsAdapter]).
 */
class HomeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set once by the constructor; overrides test only for 1, so every other value, including 2,
     * takes the chip branches.
     */
    val mode: Int

    /**
     * Holds a CategoryHandler in mode 2 and an ActionHandler in mode 1; only the mode 1 bind reads
     * it, casting it back to ActionHandler.
     */
    val onClick: Any

    /**
     * Holds an ActionHandler2 in mode 2 and a FocusHandler in mode 1, hence the Any type.
     */
    val onFocused: Any

    /**
     * Mode 1 holds the open-detail handler, and mode 2 the category list.
     */
    val data: Any?

    var items: Any?

    var aux: Any?

    constructor(
        categories: ArrayList<XtreamCategory>,
        categoryCounts: Map<String, Int>,
        initialCategoryId: String?,
        handler: CategoryHandler,
        focusHandler: ActionHandler2
    ) : super() {
        // In this mode items is the selected category id and aux the count map keyed by
        // category_id; a null initialCategoryId leaves every chip unselected.
        mode = 2
        onClick = handler
        onFocused = focusHandler
        // RecyclerView rejects changing stable ids once observers are registered, so this must run
        // here, before the adapter is attached.
        setHasStableIds(true)
        // A new list, so later changes to the caller's categories do not change what the adapter
        // shows.
        data = categories.toMutableList()
        items = initialCategoryId
        aux = categoryCounts
    }

    constructor(
        onItemClick: ActionHandler,
        onItemFocused: FocusHandler,
        onOpenDetail: ActionHandler,
        onRemoveItem: ActionHandler
    ) : super() {
        // items starts empty, so the list shows nothing until a list of ContinueWatchingItem is
        // assigned to items.
        mode = 1
        items = emptyList<ContinueWatchingItem>()
        onClick = onItemClick
        onFocused = onItemFocused
        data = onOpenDetail
        aux = onRemoveItem
        setHasStableIds(true)
    }

    /**
     * Mode 1 counts the items list; the chip mode counts the categories held in data.
     */
    override fun getItemCount(): Int {
        return when (mode) {
            1 -> (items as List<*>).size
            else -> (data as ArrayList<*>).size
        }
    }

    /**
     * Chip ids come from the category_id hash code, e.g. id "12" gives 49*31+50 = 1569; a category
     * with a null id falls back to its position.
     */
    override fun getItemId(position: Int): Long {
        when (mode) {
            1 -> return ContinueWatchingIds.stableId((items as List<*>)[position] as ContinueWatchingItem)
            else -> {
                val category = (data as ArrayList<*>)[position] as XtreamCategory
                val categoryId = category.category_id
                return categoryId?.hashCode()?.toLong() ?: position.toLong()
            }
        }
    }

    /**
     * Every mode takes the default type, so each adapter has one view type and onCreateViewHolder
     * picks the layout by mode instead.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mode) {
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            1 -> {
                // The cast holds because onCreateViewHolder builds a ContinueWatchingViewHolder
                // whenever mode is 1.
                holder as ContinueWatchingViewHolder
                Log.e("HISTORY_DEBUG", "ContinueWatchingAdapter: onBindViewHolder position=$position")
                val item = (items as List<*>)[position] as ContinueWatchingItem
                val onItemClick = onClick as ActionHandler
                val onItemFocused = onFocused as FocusHandler
                val onOpenDetail = data as ActionHandler
                val onRemoveItem = aux as ActionHandler
                // Holders are reused, so these flags are reset before the new item is bound.
                holder.focusHeld = false
                holder.recycled = false
                holder.showInfoPanel()
                val itemView = holder.itemView
                holder.titleText.text = ContinueWatchingViewHolder.displayTitle(item)
                holder.progressText.text = item.formattedProgress
                // The when covers every ContentType, so episodes and series both show the SERIES
                // badge.
                holder.typeBadge.text = when (item.contentType) {
                    ContentType.EPISODE, ContentType.SERIES -> "SERIES"
                    ContentType.MOVIE -> "MOVIE"
                    ContentType.LIVE_TV -> "LIVE"
                }
                holder.progressBar.progress = item.progressPercentage
                // Scale and elevation follow the view's current focus, so a rebound focused card
                // stays at 1.06 and 22 while any other returns to 1.0 and 6.
                itemView.scaleX = if (itemView.hasFocus()) 1.06f else 1.0f
                itemView.scaleY = if (itemView.hasFocus()) 1.06f else 1.0f
                itemView.elevation = if (itemView.hasFocus()) 22.0f else 6.0f
                val posterUrl = item.posterUrl
                // The backdrop URL is used only when posterUrl is null.
                ImageBinding.load(holder.posterImage, ImageUrls.resolve(posterUrl ?: item.backdropUrl))
                // Each lookup is null-safe, so an info panel missing any of these views just skips
                // that text.
                if (holder.infoPanel != null) {
                    itemView.findViewById<TextView>(R.id.qi_title)?.text = ContinueWatchingViewHolder.displayTitle(item)
                    itemView.findViewById<TextView>(R.id.qi_tag)?.text =
                        itemView.context.getString(R.string.label_resume)
                    itemView.findViewById<TextView>(R.id.qi_sub)?.text = item.formattedProgress
                }
                // The same listener class serves the remove button with 1 as its last argument
                // instead of 0.
                itemView.setOnClickListener(ContinueWatchingClickListener(holder, onItemClick, item, 0))
                itemView.isLongClickable = true
                itemView.setOnLongClickListener(
                    ContinueWatchingLongClickListener(holder, item, onOpenDetail, onRemoveItem)
                )
                val view = holder.moreButton
                if (view != null) {
                    // The more button shows only on holders that do not use D-pad focus.
                    view.visibility = if (!holder.usesDpadFocus) View.VISIBLE else View.GONE
                    view.setOnClickListener(ClickActions(holder, item, onOpenDetail, onRemoveItem, 2))
                }
                itemView.setOnKeyListener(HomeKeyListener(holder, item, onOpenDetail, onRemoveItem, 0))
                val view2 = holder.removeButton
                val view3 = holder.openButton
                if (view3 != null) {
                    view3.setOnClickListener(ClickDispatcher(0, onOpenDetail, item))
                }
                if (view2 != null) {
                    view2.setOnClickListener(ContinueWatchingClickListener(holder, onRemoveItem, item, 1))
                }
                // One handler instance is shared by the open and remove buttons.
                val viewKeyHandler = ViewKeyHandler(holder, 4)
                if (view3 != null) {
                    view3.setOnKeyListener(viewKeyHandler)
                }
                if (view2 != null) {
                    view2.setOnKeyListener(viewKeyHandler)
                }
                itemView.onFocusChangeListener = ContinueWatchingFocusListener(holder, onItemFocused, item, 1)
            }
            else -> {
                // Any mode other than 1 builds a LiveCategoryViewHolder, so this cast matches.
                holder as LiveCategoryViewHolder
                val root = holder.itemView
                val category = (data as ArrayList<*>)[position] as XtreamCategory
                val categoryId = category.category_id
                // A chip is selected only when its id is non-null and equals the id held in items.
                val selected = categoryId != null && categoryId == items as String?
                val count = if (categoryId != null) (aux as Map<*, *>)[categoryId] as Int? else null
                val liveChipClickHandler = LiveChipClickHandler(0, holder, this)
                val countText = holder.countText
                val nameText = holder.nameText
                val context = root.context
                // A null or blank name shows the placeholder string instead.
                val title = category.category_name?.takeUnless { it.isBlank() }
                    ?: context.getString(R.string.live_category_placeholder)
                nameText.text = title
                // A category with no entry in the count map shows the dash string.
                countText.text = count?.toString() ?: context.getString(R.string.livev2_no_guide_dash)
                // The selected chip is tinted cyan; the others take the colour ColorPalette gives
                // for their title.
                val tint = if (selected) {
                    ContextCompat.getColor(context, R.color.stremio_cyan)
                } else {
                    ColorPalette.colorFor(title)
                }
                holder.chipView.backgroundTintList = ColorStateList.valueOf(tint)
                root.isSelected = selected
                BackgroundUtils.setRowBackground(root, title, selected, R.drawable.livev2_chip_bg, 15.0f)
                nameText.setTextColor(
                    ContextCompat.getColor(context, if (selected) R.color.stremio_cyan else R.color.stremio_text_secondary)
                )
                countText.setTextColor(
                    ContextCompat.getColor(context, if (!selected) R.color.stremio_text_muted else R.color.stremio_cyan)
                )
                root.contentDescription = context.getString(
                    R.string.live_sidebar_item_description,
                    title,
                    count?.toString() ?: ""
                )
                // Clicks reach LiveChipClickHandler through a ClickDispatcher created with 10,
                // passing the bound category.
                root.setOnClickListener(ClickDispatcher(10, liveChipClickHandler, category))
                // The focus listener gets the category id, position and this adapter.
                root.onFocusChangeListener = ChipFocusListener2(categoryId, position, 2, this)
            }
        }
    }

    /**
     * The layout follows mode; inflating with attachToRoot false leaves attaching the view to
     * RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (mode) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_continue_watching_card, parent, false)
                return ContinueWatchingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_livev2_category_chip, parent, false)
                return LiveCategoryViewHolder(view)
            }
        }
    }

    fun updateCategoryCounts(nextCounts: Map<String, Int>) {
        // Map equality compares entries, so an equal map with the same counts returns before any
        // rebind.
        if (aux == nextCounts) {
            return
        }
        // The old map is kept before aux is replaced, since the loop compares old and new counts
        // per category.
        val previousCounts = aux as Map<*, *>
        aux = nextCounts
        (data as ArrayList<*>).forEachIndexed { index, obj ->
            val categoryId = (obj as XtreamCategory).category_id
            // Example: old {"5"=3}, new {"5"=4, "7"=1}: chips 5 and 7 are rebound, ids missing
            // from both compare null to null and are skipped, and categories with a null id are
            // never rebound.
            if (categoryId != null && previousCounts[categoryId] != nextCounts[categoryId]) {
                notifyItemChanged(index)
            }
        }
    }
}
