/*
 * Turns a list of `XtreamStream` items into channel cards for a four-column grid. Diffing between
 * lists is done by `ItemDiffCallback.streamCallback`. Each bind fills in the name, the current
 * programme from `nowTitles`, a logo loaded by Glide and the quality badges. It also wires up the
 * focus animation, the click that calls `navigator` and the D-pad-left handling that calls
 * `onMoveLeft`. `nowTitles` is read only when an item is bound, so a new map shows on a card only
 * once that card is bound again.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

class ChannelAdapter(
    val navigator: (XtreamStream) -> Unit,
    val onMoveLeft: (() -> Unit)?
) : ListAdapter<XtreamStream, ChannelViewHolder>(ItemDiffCallback.streamCallback as androidx.recyclerview.widget.DiffUtil.ItemCallback<XtreamStream>) {

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val vh = holder as ChannelViewHolder
        val stream = getItem(position) as XtreamStream
        vh.nameView.text = stream.name ?: vh.nameView.context.getString(R.string.c_unknown_channel)
        // Titles are looked up by `stream_id`, and a channel with no entry shows the "no
        // information" string.
        vh.nowPlayingView.text = nowTitles[stream.stream_id] ?: vh.nowPlayingView.context.getString(R.string.c_no_information)
        val url = stream.stream_icon
        val logoView = vh.logoView
        // A null or blank icon URL skips Glide and shows the app logo straight away.
        if (url != null && !url.isBlank()) {
            // The image request carries browser-style User-Agent and Accept headers. The app logo
            // serves as both the placeholder and the error image.
            val requestedUrl = GlideUrl(
                url,
                LazyHeaders.Builder()
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                    .addHeader("Accept", "image/avif,image/webp,image/apng,image/svg+xml,image/*,*/*;q=0.8")
                    .build()
            )
            Glide.with(vh.itemView.context)
                .load(requestedUrl)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(16)))
                .placeholder(R.drawable.app_logo)
                .error(R.drawable.app_logo)
                .into(logoView)
        } else {
            logoView.setImageResource(R.drawable.app_logo)
        }

        val itemName = stream.name ?: ""
        // 4K is checked first, and HD applies only when 4K does not. "Movies UHD" contains "hd"
        // but shows only the 4K badge, while "Sport FHD" shows only the HD badge. The badge views
        // are nullable, so a layout without them is skipped.
        val is4k = itemName.contains("4k", true) || itemName.contains("uhd", true)
        val isHd = !is4k && (itemName.contains("hd", true) || itemName.contains("fhd", true))
        vh.fourKBadge?.visibility = if (is4k) View.VISIBLE else View.GONE
        vh.hdBadge?.visibility = if (isHd) View.VISIBLE else View.GONE

        // Listeners are set again on every bind so that a recycled holder acts on its current
        // stream, not on one it showed before.
        vh.itemView.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    // Focused views grow to 110% and rise 10 px in z.
                    view.animate().scaleX(1.1f).scaleY(1.1f).translationZ(10f).setDuration(200).setInterpolator(android.view.animation.OvershootInterpolator()).start()
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).translationZ(0f).setDuration(200).setInterpolator(android.view.animation.AccelerateDecelerateInterpolator()).start()
                }
        }
        vh.itemView.setOnClickListener { navigator(stream) }
        vh.itemView.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    return@setOnKeyListener false
                }
                // The position is read when the key is pressed, not when the item is bound, and -1
                // means the holder is no longer bound. Position 8 gives 8 % 4 == 0, so focus
                // leaves the grid; position 9 keeps the default handling.
                val position = vh.bindingAdapterPosition
                // Only items in the first column of the four-column grid hand focus to the left
                if (position == -1 || (position % 4) != 0) {
                    return@setOnKeyListener false
                }
                onMoveLeft?.invoke()
                // The key is consumed only when a left-move callback exists; otherwise the default
                // focus search handles it.
                onMoveLeft != null
        }
    }

    /** The programme on air per stream id, shown under each channel. */
    var nowTitles: Map<String?, String?> = emptyMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_browser_channel_modern, parent, false)
        // The holder receives this adapter along with the inflated card view.
        return ChannelViewHolder(this, inflate)
    }
}
