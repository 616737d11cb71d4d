/*
 * Handles a click in the series tab in one of two ways, chosen by the kind passed at construction.
 * One way builds a search fragment scoped to the selected category and swaps it into the content
 * container with a back-stack entry. The other clears the error view, marks the list as loading
 * and dispatches a reload to the fragment's view model.
 */
package app.series

import android.os.Bundle
import android.util.Log
import android.view.View
import app.dispatch.SearchFragment
import com.debridxtream.tv.R

// kind 0 opens the scoped search, any other kind resets the list and reloads it
class CategoryClickListener(
    private val series: SeriesFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // Skipped when the fragment is detached, because parentFragmentManager throws in
                // that case.
                if (series.isAdded) {
                    // Both pseudo-categories become null, so "__all_series__" opens an unscoped
                    // search, while a real category id passes through unchanged.
                    val streamSearchCategoryId = series.selectedCategoryId.takeIf { selectedCategoryId ->
                        selectedCategoryId != "__all_series__" && selectedCategoryId != "__recently_added__"
                    }
                    Log.i(
                        "SearchScope",
                        "openSearch selectedCategoryId=${series.selectedCategoryId} scopedCategoryId=$streamSearchCategoryId"
                    )
                    val searchFragment = SearchFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("series_scope", true)
                            putString("category_id", streamSearchCategoryId)
                            putString("category_name", series.selectedCategoryName)
                        }
                    }
                    // The search takes the tab's place in the activity's container.
                    val fm = series.parentFragmentManager
                    fm.beginTransaction().replace(R.id.content_container, searchFragment).addToBackStack(null).commit()
                }
            }

            else -> {
                series.errorView?.visibility = View.GONE
                series.listState.setErrorShown(false)
                series.listState.setLoading(true, false)
                series.viewModel.dispatch(FeaturedCollector)
            }
        }
    }

}
