package app.filter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SimpleTextBinding

/** A size chip of [adapter]: its binding's text view. */
class EpisodeAdapter(val adapter: SizeFilterAdapter, val binding: SimpleTextBinding) : RecyclerView.ViewHolder(binding.root)
