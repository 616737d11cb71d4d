package app.player

import android.view.View
import android.view.ViewGroup
import app.dispatch.ActionDispatcher
import app.dispatch.ClickDispatcher
import app.flow2.MultiFocusListener
import app.base.ItemHolder
import app.base.ListAdapterBase
import app.series.ViewKeyHandler
import app.base.StringFormat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

class ChannelAdapter(
    val navigator: ActionDispatcher,
    val viewModel: SeriesDetailUiState
) : ListAdapterBase<XtreamStream, ItemHolder>(ItemDiffCallback.streamCallback) {

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Both casts rely on onCreateViewHolder always returning a ChannelViewHolder.
        val vh = holder as ChannelViewHolder
        val stream = getItem(position) as XtreamStream
        vh.nameView.text = stream.name ?: vh.nameView.context.getString(R.string.c_unknown_channel)
        vh.nowPlayingView.text = stream.getCurrentProgramTitle() ?: vh.nowPlayingView.context.getString(R.string.c_no_information)
        val url = CodeUtils.normalizeUrl(stream.getStream_icon())
        val logoView = vh.logoView
        // A null or blank URL skips the request entirely. Setting the logo explicitly also
        // replaces any image left over from a recycled row.
        if (url != null && !url.isBlank()) {
            // These headers go with every logo request, so icon hosts that reject non-browser
            // clients still serve images.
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
        // "uhd" contains "hd", so isHd excludes is4k. For example, "Sport UHD" shows only the 4K
        // badge.
        val is4k = itemName.contains("4k", true) || itemName.contains("uhd", true)
        val isHd = !is4k && (itemName.contains("hd", true) || itemName.contains("fhd", true))
        // Either badge view may be absent from the layout. In that case the call is skipped.
        vh.fourKBadge?.visibility = if (is4k) View.VISIBLE else View.GONE
        vh.hdBadge?.visibility = if (isHd) View.VISIBLE else View.GONE

        // Listeners are rebound on every bind, so a recycled row's click carries this row's
        // stream.
        vh.itemView.setOnFocusChangeListener(MultiFocusListener(vh, 1))
        vh.itemView.setOnClickListener(ClickDispatcher(7, vh.adapter, stream))
        vh.itemView.setOnKeyListener(ViewKeyHandler(vh, 2))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflate = StringFormat.inflate(parent, R.layout.item_browser_channel_modern, parent, false)
        return ChannelViewHolder(this, inflate)
    }
}
