/*
 * Serves two unrelated RecyclerView lists from one adapter class, chosen by which constructor is
 * called. One is a single-row paging footer that reflects a LoadState, and the other is a list of
 * ranked top-10 rows with coloured poster cards. The two untyped fields change meaning by mode, so
 * each method casts them according to mode before use. In footer mode, items holds the retry
 * callback and content holds the LoadState; in top-10 mode, content holds the host and items holds
 * the rows.
 */
package app.phone.browse

import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import app.discover.DiscoverHost
import app.dispatch.ClickDispatcher
import app.settings.ViewClickListener
import app.player.GradientShaderFactory
import app.ui2.CardPalette
import app.ui2.Top10Row
import app.ui2.Top10ViewHolder
import java.util.Date

class PhoneListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 0: paging footer, 1: top-10 rows (the phone guide's programmes, mode 2, are app.guide2.ProgramListAdapter)
    val mode: Int
    var content: Any
    var items: Any

    /**
     * The rows start empty, so the list shows nothing until items is replaced with a List of
     * Top10Row.
     */
    constructor(host: DiscoverHost) : super() {
        mode = 1
        content = host
        items = emptyList<Any>()
    }

    /**
     * The initial state is NotLoading with the end not reached, which isFooterNeeded rejects, so
     * the footer has no row until content is replaced.
     */
    constructor(retry: FooterRetryCallback) : super() {
        mode = 0
        content = LoadState.NotLoading(false)
        items = retry
    }

    companion object {
        /**
         * Only NotLoading with endOfPaginationReached false returns false; loading, error and end
         * of list all show the footer.
         */
        fun isFooterNeeded(loadState: LoadState): Boolean {
            return loadState is LoadState.Loading || loadState is LoadState.Error || loadState.endOfPaginationReached
        }
    }

    override fun getItemCount(): Int {
        return when (mode) {
            0 -> if (isFooterNeeded(content as LoadState)) {
                1
            } else {
                0
            }

            1 -> (items as List<*>).size
            else -> (content as List<*>).size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (mode) {
            0 -> 0
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, itemPosition: Int) {
        var str = ""
        when (mode) {
            0 -> {
                val loadState = content as LoadState
                val viewHolder = holder as EpisodeAdapter
                val view = viewHolder.itemView
                val findViewById = view.findViewById<View>(R.id.phone_foot_spinner)
                val findViewById2 = view.findViewById<TextView>(R.id.phone_foot_text)
                val findViewById3 = view.findViewById<TextView>(R.id.phone_foot_retry)
                // The values 0 and 8 are View.VISIBLE and View.GONE, so the spinner shows only
                // while loading and the retry link only on error. For example, an Error state
                // hides the spinner, shows retry and sets the couldn't-load text.
                val loading = loadState is LoadState.Loading
                findViewById.setVisibility(if (loading) 0 else 8)
                val error = loadState is LoadState.Error
                findViewById3.setVisibility(if (error) 0 else 8)
                findViewById3.setOnClickListener(ViewClickListener(this, 17))
                // The text checks loading first, then error, then end of list, and a state
                // matching none of them leaves the text empty.
                if (loading) {
                    val context = view.context
                    str = context.getString(R.string.phone_loading_more)
                } else if (error) {
                    val context2 = view.context
                    str = context2.getString(R.string.phone_couldnt_load_more)
                } else if (loadState.endOfPaginationReached) {
                    val context3 = view.context
                    str = context3.getString(R.string.phone_end_of_list)
                }
                findViewById2.setText(str)
                return
            }

            1 -> {
                val d0 = holder as Top10ViewHolder
                val row = (items as List<Top10Row>).get(itemPosition)
                val colors = d0.density
                val textView = d0.trendText
                val posterImage = d0.thumbView
                val textView2 = d0.rankText
                textView2.setText(row.rank)
                textView2.setTextColor(row.rankColor)
                d0.titleText.setText(row.title)
                val textView3 = d0.metaText
                textView3.setText(row.meta)
                textView3.setTextColor(if (row.upcoming) -22016 else -12102295)
                textView.setText("\u2192")
                textView.setTextColor(-12102295)
                // The double modulo keeps the index in 0..11 even for a negative position, so
                // CardPalette.colors needs at least twelve entries; position 13 uses colour 1.
                val mod2 = (itemPosition % 12 + 12) % 12
                val color = CardPalette.colors.get(mod2)
                val paintDrawable = PaintDrawable()
                paintDrawable.setShape(RectShape())
                // The corner radius is three times the holder's density value. With a density of
                // 2.5, the background uses 7.5 while the Glide transform truncates it to 7.
                val cd = 3.0f * colors
                paintDrawable.setCornerRadius(cd)
                // The gradient ends on the same RGB with alpha forced to 0x88, so for example
                // 0xFF336699 fades to 0x88336699.
                paintDrawable.setShaderFactory(
                    GradientShaderFactory(
                        color,
                        (color and 0xFFFFFF) or 0x88000000.toInt(),
                        1
                    )
                )
                posterImage.background = paintDrawable
                // PREFER_RGB_565 asks Glide for a 16-bit decode where possible, which halves
                // bitmap memory compared with ARGB_8888.
                val request = Glide.with(posterImage).load(row.posterUrl).format(DecodeFormat.PREFER_RGB_565)
                    .transform(RoundedCorners(cd.toInt()))
                request.into(posterImage)
                val content = d0.rowView
                // The dispatcher receives the holder's adapter and the bound row object itself, so
                // a tap refers to the row bound here rather than to a position that may have
                // moved.
                val onClickListener = ClickDispatcher(22, d0.adapter, row)
                content.setOnClickListener(onClickListener)
                return
            }

        }
    }

    /**
     * Mode 0 ignores the view type and wraps the footer layout in EpisodeAdapter, the holder type
     * that onBindViewHolder casts to. Every other mode builds a Top10ViewHolder bound to this
     * adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, attachedViewType: Int): RecyclerView.ViewHolder {
        when (mode) {
            0 -> {
                val inflate = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_phone_paging_footer,
                    parent,
                    false
                )
                return EpisodeAdapter(inflate)
            }

            else -> {
                val inflate2 = LayoutInflater.from(parent.context).inflate(R.layout.item_stremio_discover_top10, parent, false)
                return Top10ViewHolder(this, inflate2)
            }

        }
    }
}
