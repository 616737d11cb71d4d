package app.movie.detail

import android.os.Bundle
import android.util.Log
import android.view.View
import app.dispatch.SearchFragment
import com.debridxtream.tv.R
import vodlist.VodListViewModel

/** The movies tab's search button (0: the search scoped to movies and the chosen category) and retry (any other index). */
class SearchOpenListener(private val fragment: VodBrowseFragment, private val selectorIndex: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Index 0 opens search; any other index retries the failed load.
        when (selectorIndex) {
            0 -> {
                val f = fragment
                if (f.isAdded) {
                    var effectiveCategoryId = f.selectedCategoryId
                    // The specials (all, recently added, favourites) are not real categories, so
                    // search opens without a category scope.
                    if (effectiveCategoryId in VodListViewModel.SPECIALS) {
                        effectiveCategoryId = null
                    }
                    Log.i("SearchScope", "openSearch(vod) selectedCategoryId=" + f.selectedCategoryId + " scopedCategoryId=" + effectiveCategoryId)
                    val searchFragment = SearchFragment()
                    searchFragment.arguments = (
                        Bundle().also {
                            it.putBoolean("vod_scope", true)
                            it.putString("category_id", effectiveCategoryId)
                            it.putString("category_name", f.selectedCategoryName)
                        }
                    )
                    // Back returns to the tab.
                    val transaction = f.parentFragmentManager.beginTransaction()
                    transaction.replace(R.id.content_container, searchFragment)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            }

            else -> {
                val f2 = fragment
                // The error is hidden and loading shown before RETRY, so the old
                // error does not stay on screen while reloading.
                f2.errorView.visibility = View.GONE
                f2.loadingView.visibility = View.VISIBLE
                f2.viewModel.onEvent(CleanupWorker.INSTANCE)
            }
        }
    }
}
