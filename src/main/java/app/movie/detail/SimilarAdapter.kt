/*
 * Shows TMDB movies as poster cards with title and release year, diffed as DetailDiffCallback kind
 * 8 (same id means same row, equals means same contents); each card's click goes to
 * RowClickDispatcher with code 13, this adapter and the movie.
 */
package app.movie.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.dispatch.RowClickDispatcher
import app.home.RankedCardViewHolder
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie

/** The detail's "similar movies" row: poster and title; a tile's click hands its movie to [onClick]. */
class SimilarAdapter(val onClick: (TmdbMovie) -> Any?) : ListAdapter<TmdbMovie, RankedCardViewHolder>(DetailDiffCallback(8)) {
    /**
     * Hands the list to submitList, which diffs it against the current one.
     */
    fun setItems(movies: List<TmdbMovie>) = submitList(movies)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RankedCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ranked_card, parent, false))

    override fun onBindViewHolder(holder: RankedCardViewHolder, position: Int) {
        val movie = getItem(position)
        // A blank rank keeps the ranked card's number slot empty here.
        holder.rankView.text = ""
        holder.titleView?.text = movie.title
        // The year is the date's first four characters: "2019-05-03" gives "2019"; a null date
        // gives an empty subtitle.
        holder.subtitleView?.text = movie.releaseDate?.take(4).orEmpty()
        Glide.with(holder.posterView).load(TmdbImageUrl.getPosterUrl(movie.posterPath)).centerCrop().into(holder.posterView)
        holder.itemView.setOnClickListener(RowClickDispatcher(13, this, movie))
    }
}
