package app.phone.detail

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.flow2.MovieDetailFragment

/** The detail screen of a movie opened from the movies tab, with the tab's [args] (stream_id, title, ...). */
object PhoneDetailFactory {
    @JvmStatic
    fun newInstance(context: Context, args: Bundle): Fragment = MovieDetailFragment().apply { arguments = args }
}
