/*
 * Adds rows to a LinearLayout from the model's cast or similar list, chosen by the index given at
 * construction. Each row is inflated without attaching, filled, then appended. Existing children
 * are not removed.
 */
package app.phone.detail

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.series.DetailBinder
import com.bumptech.glide.Glide
import com.debridxtream.tv.R

/** Fills a detail section: index 0 adds the cast rows, any other index the similar cards. */
class DetailSectionFiller(
    private val model: PhoneDetailModel,
    private val binder: DetailBinder,
    private val index: Int,
) : (LinearLayout) -> Unit {
    override fun invoke(items: LinearLayout) {
        when (index) {
            0 -> for (member in model.cast) {
                val view = binder.inflater.inflate(R.layout.item_phone_cast, items, false)
                view.findViewById<TextView>(R.id.phone_cast_name).text = member.name
                val role = view.findViewById<TextView>(R.id.phone_cast_role)
                role.text = member.character ?: ""
                // The role line is hidden when the character is null or blank.
                role.visibility = if (member.character.isNullOrBlank()) View.GONE else View.VISIBLE
                val photo = view.findViewById<ImageView>(R.id.phone_cast_photo)
                // Binding Glide to the ImageView ties the request to that view's lifecycle. The
                // placeholder shows while the photo loads.
                Glide.with(photo)
                    .load(member.photo)
                    .placeholder(R.drawable.ic_person_placeholder)
                    .centerCrop()
                    .into(photo)
                items.addView(view)
            }
            else -> for (card in model.similar) {
                val view = binder.inflater.inflate(R.layout.item_phone_similar, items, false)
                // Only the card's title is bound to the row.
                view.findViewById<TextView>(R.id.phone_sim_title).text = card.title
                items.addView(view)
            }
        }
    }
}
