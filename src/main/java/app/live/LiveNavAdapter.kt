/*
 * Binds a fixed list of navigation entries into rows, marking the entry whose key is "live" as
 * selected through selected state, an indicator, a badge and tints. The focus, key and click
 * callbacks are bundled once at construction and unpacked on every bind. Label visibility comes
 * from the public labelsVisible flag: a full bind sets label alpha at once, while a bind with the
 * "label" payload only animates that alpha.
 */
package app.live

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.home.ClickDispatcher
import app.series.ViewKeyHandler
import com.debridxtream.tv.R

public class LiveNavAdapter(
    private val items: List<SeriesDetailViewModel>,
    onFocus: NavSelectListener,
    keyHandler: StreamResult,
    onClick: NavSelectListener
) : RecyclerView.Adapter<LiveNavHolder>() {

    /**
     * Holds the three callbacks in order; onBindViewHolder reads them back with component1 to
     * component3.
     */
    private val callbacks = HomeUiState(onFocus, keyHandler, onClick)
    /**
     * Changing this takes effect only when rows are rebound, fully or with the "label" payload.
     */
    public var labelsVisible = false
    /**
     * Fixed, so selection never moves; only the entry keyed "live" is drawn as selected.
     */
    private val selectedKey: String = "live"

    init {
        // Ids come from key hashes, so keys must be distinct for ids to be stable and unique.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].key.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveNavHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_livev2_nav, parent, false)
        return LiveNavHolder(view)
    }

    override fun onBindViewHolder(holder: LiveNavHolder, position: Int) {
        val item = items[position]
        val same = items[position].key == selectedKey
        val visible = labelsVisible

        val label = holder.label
        val itemView = holder.itemView

        val onFocus = callbacks.component1()
        val keyHandler = callbacks.component2()
        val onClick = callbacks.component3()

        val icon = holder.icon
        if (icon != null) icon.setImageResource(item.iconRes)

        if (label != null) {
            label.setText(item.label)
            // Alpha 0 hides the label but keeps its layout space, so rows don't change size when
            // labels toggle.
            label.setAlpha(if (visible) 1f else 0f)
        }

        itemView.setSelected(same)
        holder.indicator?.setSelected(same)
        // 0 and 8 are View.VISIBLE and View.GONE.
        holder.badge?.setVisibility(if (same) 0 else 8)

        // Unselected icon and text use the same color; only the selected tints differ.
        val tintUnselected: Int = -10193781
        val tintSelected: Int = -16510956
        if (icon != null) icon.setColorFilter(if (same) tintSelected else tintUnselected)
        val textUnselected: Int = -10193781
        val textSelected: Int = -920071
        if (label != null) label.setTextColor(if (same) textSelected else textUnselected)

        itemView.setOnClickListener(ClickDispatcher(9, onClick, item))
        itemView.setOnFocusChangeListener(AppState(same, holder, onFocus))
        itemView.setOnKeyListener(ViewKeyHandler(keyHandler, 7))
    }

    override fun onBindViewHolder(holder: LiveNavHolder, position: Int, payloads: List<Any>) {
        // A "label" payload only fades the label in or out
        if (payloads.contains("label")) {
            val visible = labelsVisible
            val label = holder.label
            // Cancels any running fade first so quick toggles don't stack animations; fade-in
            // takes 200 ms and fade-out 140 ms.
            label?.animate()?.cancel()
            label?.animate()
                ?.alpha(if (visible) 1f else 0f)
                ?.setDuration(if (visible) 200L else 140L)
                ?.start()
        } else {
            // Any other or empty payload falls back to the full bind.
            onBindViewHolder(holder, position)
        }
    }
}
