package app.phone.detail

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.series3.SeriesDetailFragment

/** The detail screen of a series opened from the series tab, with the tab's [args] (series_id, title, ...). */
object DetailFragmentFactory {
    @JvmStatic
    fun create(context: Context, args: Bundle): Fragment = SeriesDetailFragment().apply { arguments = args }
}
