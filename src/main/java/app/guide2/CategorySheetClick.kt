/*
 * Handles three click kinds chosen by the kind number: a category row hands its category to the
 * adapter's callback, the search's back clears the live screen's search, and the third opens a
 * bottom sheet of categories with channel counts and a search filter. target and payload are cast
 * according to kind, so each listener must be built with the types its kind expects. Any other
 * kind does nothing.
 */
package app.guide2

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.LiveUiState
import app.live.SelectCategory
import com.debridxtream.tv.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

/**
 * The phone live screen's category sheet and search clicks (split out of the home's
 * ClickDispatcher, where they were kinds 15 to 17): 15 a category row, 16 the search's back, 17
 * the categories sheet.
 */
class CategorySheetClick(
    private val kind: Int,
    private val target: Any,
    private val payload: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            15 -> {
                val adapter = target as CategorySheetAdapter
                val category = payload as XtreamCategory
                // For rows in a sheet opened by kind 17, this callback sends SelectCategory and
                // dismisses that sheet.
                @Suppress("UNCHECKED_CAST") val filterListener = adapter.data as Function1<in XtreamCategory, Unit>
                filterListener(category)
                return
            }
            16 -> {
                (target as LiveTvFragment).clearSearch(payload as View)
                return
            }
            17 -> {
                // Categories bottom sheet
                val fragment = target as LiveTvFragment
                val state = payload as LiveUiState
                val categories = state.categories
                val channelCounts = state.categoryChannelCounts

                // Inflate with the app theme, keeping only the current font scale
                val dialog = BottomSheetDialog(fragment.requireContext())
                val inflater = fragment.layoutInflater
                // The sheet's views are inflated through a cloned inflater whose context is a
                // configuration context wrapped in AppTheme. The resulting root view becomes the
                // dialog's content.
                val iconSize = fragment.requireContext().let {
                    val size = it.resources.configuration.fontScale
                    val config = Configuration()
                    config.fontScale = size
                    inflater.cloneInContext(ContextThemeWrapper(it.createConfigurationContext(config), R.style.AppTheme))
                }.inflate(R.layout.sheet_phone_categories, null)
                dialog.setContentView(iconSize)

                // Set category count
                val qualityView = iconSize.findViewById<TextView>(R.id.phone_sheet_count)
                // This header shows how many categories exist, not how many channels they hold.
                qualityView.text = categories.size.toString()

                val sheetList = iconSize.findViewById<RecyclerView>(R.id.phone_sheet_list)
                sheetList.layoutManager = LinearLayoutManager(fragment.requireContext())

                // Choosing a row selects its category in the live view model and closes the sheet
                // in the same step.
                val adapter = CategorySheetAdapter(channelCounts) { category ->
                    fragment.getLiveViewModel().send(SelectCategory(category.category_id))
                    dialog.dismiss()
                }
                sheetList.adapter = adapter
                // Setting items does not refresh the list by itself, so the full refresh is needed
                // for the rows to appear.
                adapter.items = categories
                adapter.notifyDataSetChanged()

                // Sheet search filter
                iconSize.findViewById<TextView>(R.id.phone_sheet_search).addTextChangedListener(
                    CategoryFilterWatcher(adapter, categories)
                )
                // The dialog is shown only after its content, adapter and filter are all in place.
                dialog.show()
                return
            }
        }
    }
}
