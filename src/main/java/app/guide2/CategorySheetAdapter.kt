package app.guide2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

/**
 * The phone categories sheet's list (the categories role of the adapter its callers call
 * ContentAdapter): a category with its channel count; choosing one hands it to [data].
 */
class CategorySheetAdapter(private val counts: Map<String, Int>, val data: (XtreamCategory) -> Unit) :
    RecyclerView.Adapter<CategoryViewHolder>() {
    var items: List<XtreamCategory> = emptyList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_phone_category_row, parent, false))

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = items[position]
        holder.nameView.text = category.category_name
        holder.countView.text = counts[category.category_id]?.toString() ?: ""
        holder.itemView.setOnClickListener(CategorySheetClick(15, this, category))
    }
}
