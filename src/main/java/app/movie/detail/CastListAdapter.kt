package app.movie.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui.binding.CastItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbCast
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl

/** Focusable cast row: one tile per cast member with name, character and avatar. */
internal class CastListAdapter : ListAdapter<TmdbCast, ItemHolder>(DetailDiffCallback(6)) {
    init {
        // Stable ids come from getItemId. A cast member without an id reports a negative id taken
        // from its position, so such rows are still told apart from each other.
        setHasStableIds(true)
    }

    // A distinct negative id for a cast member without an id
    override fun getItemId(i: Int): Long = getItem(i).id?.toLong() ?: (-1L - i)

    override fun onBindViewHolder(holder: ItemHolder, i: Int) {
        val c = getItem(i)
        val b = holder.item
        b.nameView.text = c.name
        b.characterView.text = c.character
        val url = TmdbImageUrl.getProfileUrl(c.profilePath)
        val avatar = b.avatarView
        // The same placeholder covers loading and failed loads, so a missing or broken profile
        // photo still shows an avatar.
        Glide.with(avatar.context)
            .load(url)
            .placeholder(R.drawable.ic_person_placeholder)
            .error(R.drawable.ic_person_placeholder)
            .transition(DrawableTransitionOptions.withCrossFade())
            .centerCrop()
            .into(avatar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ItemHolder =
        ItemHolder(CastItemBinding(LayoutInflater.from(parent.context).inflate(R.layout.item_cast_member, parent, false)))
}
