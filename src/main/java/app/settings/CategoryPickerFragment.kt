/*
 * Shows the categories of one kind as a dialog checklist, with the checked ids held in one mutable
 * set. newInstance packs the kind, the title and each category's id and name into the arguments.
 * onViewCreated loads the stored ids for the kind's preference key into the set, then hands that
 * same set to CategoryListAdapter for the check marks and to CategoryToggleListener with the count
 * label. A toggle therefore shows on the next bind and in the label. Done only dismisses the
 * dialog.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.settings2.HomePreferences
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

/**
 * The home-rows picker of D-pad layouts: the categories of one kind ([categoryType] "movie",
 * "series" or "live") as a checklist; each check is stored at once (CategoryCheckListener,
 * CategoryToggleListener) and the home's rows follow.
 */
class CategoryPickerFragment : DialogFragment() {

    /**
     * Throws if the fragment has no arguments; a missing "type" gives an empty string, which
     * onViewCreated treats like "live".
     */
    val categoryType: String get() = requireArguments().getString("type").orEmpty()

    /** Set once a check changed the stored selection. */
    var selectionChanged = false

    fun prefs(): HomePreferences = HomePreferences(requireContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_settings_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val key = when (categoryType) { "movie" -> "home_movie_categories"; "series" -> "home_series_categories"; else -> "home_live_categories" }
        // The ids are copied into a mutable set because the set getStringSet returns must not be
        // changed; a missing key becomes an empty set.
        val selectedIds = prefs().prefs.getStringSet(key, null).orEmpty().toMutableSet()
        view.findViewById<TextView>(R.id.settings_pick_title).text = requireArguments().getString("title")
        val label = view.findViewById<TextView>(R.id.settings_pick_count)
        refreshCategoryLabel(label, this, selectedIds)
        view.findViewById<View>(R.id.settings_pick_done).apply {
            visibility = View.VISIBLE
            setOnClickListener { dismiss() }
        }
        // Each element is the two-entry array that newInstance built: index 0 holds the id and
        // index 1 the name.
        @Suppress("DEPRECATION")
        val categories = requireArguments().getSerializable("categories") as ArrayList<Array<String?>>
        val list = view.findViewById<RecyclerView>(R.id.settings_pick_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        // A null id or name becomes an empty string, and the third XtreamCategory field is not
        // carried through the arguments, so it is null here.
        list.adapter = CategoryListAdapter(categories.map { XtreamCategory(it[0].orEmpty(), it[1].orEmpty(), null) }, selectedIds,
            CategoryToggleListener(label, this, selectedIds))
    }

    override fun onDestroyView() {
        // The toast shows once per view, when the view is torn down, rather than once per check.
        if (selectionChanged) Toast.makeText(requireContext(), R.string.c_home_preferences_saved, Toast.LENGTH_SHORT).show()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(type: String, title: String, categories: List<XtreamCategory>) = CategoryPickerFragment().apply {
            arguments = bundleOf("type" to type, "title" to title,
                "categories" to ArrayList(categories.map { arrayOf<String?>(it.category_id, it.category_name) }))
        }

        /** The label under the title: how many categories are chosen, or that all show. */
        @JvmStatic
        fun refreshCategoryLabel(label: TextView, fragment: CategoryPickerFragment, selectedIds: Set<String>) {
            // With three ids chosen, s_rows_chosen is formatted with 3.
            label.text = if (selectedIds.isEmpty()) fragment.getString(R.string.s_rows_all)
            else fragment.getString(R.string.s_rows_chosen, selectedIds.size)
        }
    }
}

/**
 * The picker's rows: one check box per category, checked when chosen; [data] takes the checks
 * (the adapter CategoryCheckListener names ContentAdapter; that name is the debrid rows' adapter).
 */
class CategoryListAdapter(
    val categories: List<XtreamCategory>,
    val selected: Set<String>,
    val data: Any?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_settings_pick_check, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = categories[position]
        val box = holder.itemView as CheckBox
        // The listener is cleared before isChecked is set, so a recycled box does not report this
        // programmatic change to the listener of the category it showed before.
        box.setOnCheckedChangeListener(null)
        box.text = category.category_name ?: category.category_id
        box.isChecked = category.category_id in selected
        // A fresh listener on each bind ties the box to the category now shown at this position.
        box.setOnCheckedChangeListener(CategoryCheckListener(category, this))
    }
}
