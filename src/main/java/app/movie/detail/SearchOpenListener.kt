package app.movie.detail

import android.os.Bundle
import android.util.Log
import android.view.View
import app.dispatch.SearchFragment
import com.debridxtream.tv.R

class SearchOpenListener(private val fragment: VodBrowseFragment, private val selectorIndex: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Index 0 opens search; any other index retries the failed load.
        when (selectorIndex) {
            0 -> {
                val f = fragment
                if (f.G()) {
                    var effectiveCategoryId = f.selectedCategoryId
                    // These two ids are not real categories, so search opens without a category
                    // scope.
                    if (effectiveCategoryId == "__all_movies__" || effectiveCategoryId == "__recently_added_vod__") {
                        effectiveCategoryId = null
                    }
                    Log.i("SearchScope", "openSearch(vod) selectedCategoryId=" + f.selectedCategoryId + " scopedCategoryId=" + effectiveCategoryId)
                    val searchFragment = SearchFragment()
                    searchFragment.i0(
                        Bundle().also {
                            it.putBoolean("vod_scope", true)
                            it.putString("category_id", effectiveCategoryId)
                            it.putString("category_name", f.selectedCategoryName)
                        },
                    )
                    val transaction = l1.a_2(f.z())
                    transaction.j(R.id.content_container, searchFragment)
                    transaction.c()
                    transaction.f()
                }
            }

            else -> {
                val f2 = fragment
                // 8 is View.GONE. The error is hidden and loading shown before RETRY, so the old
                // error does not stay on screen while reloading.
                f2.errorView?.setVisibility(8)
                f2.listState.showError(false)
                f2.listState.showLoading(true, false)
                f2.viewModel.onEvent(VodUiEvent.RETRY)
            }
        }
    }
}
