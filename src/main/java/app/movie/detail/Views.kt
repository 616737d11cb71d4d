/*
 * Bundles ten view references for the sources section into one immutable value. They are the
 * header, status, list, filters, play button, debrid summary and quality badge.
 */
package app.movie.detail

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

data class Views(
    val tvSourcesHeader: TextView,
    val tvSourcesStatus: TextView,
    val rvSources: RecyclerView,
    val layoutSourceFilters: View,
    val btnCachedOnly: TextView,
    val rvLanguageFilters: RecyclerView,
    val btnPlay: Button,
    val layoutRdSummary: View,
    val tvRdSummaryText: TextView,
    val tvQualityBadge: TextView,
)
