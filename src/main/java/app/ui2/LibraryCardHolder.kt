/*
 * Holds the views of one library card, each looked up once by id when the holder is created so
 * later code can reach them directly. density comes from the view's display metrics and is used to
 * turn dp values into pixels.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

class LibraryCardHolder(view: View) : RecyclerView.ViewHolder(view) {
    val card: View = view.findViewById(R.id.lib_card)
    val image: ImageView = view.findViewById(R.id.lib_image)
    val overlay: View = view.findViewById(R.id.lib_overlay)
    val status: TextView = view.findViewById(R.id.lib_status)
    val title: TextView = view.findViewById(R.id.lib_title)
    val year: TextView = view.findViewById(R.id.lib_year)
    val progressWrap: View = view.findViewById(R.id.lib_progress_wrap)
    val progressFill: View = view.findViewById(R.id.lib_progress_fill)
    val density: Float = view.getResources().getDisplayMetrics().density
}
