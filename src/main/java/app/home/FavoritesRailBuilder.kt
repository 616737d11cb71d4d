/*
 * Acts as a one-argument callback whose meaning depends on kind. Kind 0 receives a LinearLayout
 * and appends one poster view for each of the fragment's favorites. Any other kind receives a
 * section name String and opens it through the fragment's router. Both paths return Unit.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.debridxtream.tv.R

class FavoritesRailBuilder(
    private val homeFragment: HomePhoneFragment,
    private val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val list = p1 as LinearLayout
                for (fav in homeFragment.favorites) {
                    val view = homeFragment.uiInflater.inflate(R.layout.item_phone_poster, list, false)
                    view.findViewById<TextView>(R.id.phone_poster_title).text = fav.name
                    // The meta row is hidden on every favorite poster.
                    view.findViewById<View>(R.id.phone_poster_meta).visibility = View.GONE
                    Glide.with(homeFragment)
                        .load(fav.iconUrl)
                        .centerCrop()
                        .into(view.findViewById<ImageView>(R.id.phone_poster_image))
                    // Kind 3 makes ClickDispatcher turn the favorite into a detail item when it is
                    // clicked.
                    view.setOnClickListener(ClickDispatcher(3, homeFragment, fav))
                    list.addView(view)
                }
                return Unit
            }
            else -> {
                homeFragment.router.openSection(p1 as String)
                return Unit
            }
        }
    }
}
