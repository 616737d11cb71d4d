package app.series

import android.content.Context
import android.os.Bundle
import android.view.View
import app.phone.detail.DetailFragmentFactory
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo

/**
 * Two-argument callback whose behaviour is selected by [kind]; [captured] is the object the callback acts on.
 */
class ActionHandler2(
    val captured: Any?,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Each branch casts captured, first and second to fixed types, so calling with arguments that
     * do not suit kind throws ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        val done = Unit
        val target = captured
        when (kind) {
            0 -> {
                val fragment = target as SeriesFragment
                val info = first as XtreamSeriesInfo
                val view = second as View
                val context: Context = fragment.requireContext()
                val bundle = Bundle()
                // The cover is used for both the backdrop and the poster.
                bundle.putString("series_id", info.series_id)
                bundle.putString("title", info.name)
                bundle.putString("backdrop_url", info.cover)
                bundle.putString("poster_url", info.cover)
                bundle.putString("trailer", info.youtube_trailer)
                val detail = DetailFragmentFactory.create(context, bundle)
                // Back from the series, the tab's focus returns to it.
                fragment.focus.restorePending = true
                val manager = fragment.parentFragmentManager
                val transaction = manager.beginTransaction()
                transaction.replace(R.id.content_container, detail)
                transaction.addToBackStack(null)
                transaction.commit()
                return done
            }
        }
        // Kinds 1 and up (other areas' roles and library copies) are split out as ActionHandler2Roles.
        return done
    }
}
