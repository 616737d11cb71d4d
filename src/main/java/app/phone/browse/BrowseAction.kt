/*
 * Maps a numeric kind to one zero-argument action for the phone browse screen: retrying or
 * refreshing the paging adapter, jumping to the first category, or building and showing the
 * category picker sheet. The picker's rows and search field report a chosen id through a
 * BrowseCallback of kind 4, which passes it to the fragment's submitQuery. Any other kind returns
 * a ContinueWatchingActions object instead of Unit, so invoke is typed to return Any.
 */
package app.phone.browse

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.continuewatching.ContinueWatchingActions
import app.navigation.FragmentHost
import app.phone.categories.ClampUtil
import app.settings.DismissOnClick
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.debridxtream.tv.R

/** Retry, refresh and category-sheet actions, plus the continue-watching handler factory. */
class BrowseAction(private val fragment: PhoneBrowseFragment, private val kind: Int) : () -> Any {
    /**
     * Kinds 0 to 5 run only for their side effect and fall through to return Unit; only the else
     * branch returns early with a value.
     */
    override fun invoke(): Any {
        when (kind) {
            0, 1, 3 -> fragment.adapter.retry() // retry / recheck / retry
            // If the category list is empty, the safe call stops and nothing is submitted.
            2 -> fragment.categories.firstOrNull()?.category_id?.let { fragment.submitQuery(it) } // show all
            4 -> fragment.adapter.refresh()
            5 -> {
                // Opens the category picker sheet.
                val sortL = fragment.categories
                val sortM = fragment.categoryCounts
                val sortI = fragment.selectedCategoryId
                // Receives the chosen category id and hands it to submitQuery.
                val sortJ = BrowseCallback(fragment, 4)
                val sortCtx = fragment.requireContext()
                val sortDialog = BottomSheetDialog(sortCtx)
                val scaledCtx = fragment.requireContext()
                // The inflater is rebuilt on AppTheme with a configuration that carries the
                // fragment's current font scale, so the sheet text follows the user's text size.
                val sortInf = LayoutInflater.from(sortCtx).cloneInContext(
                    ContextThemeWrapper(
                        scaledCtx.createConfigurationContext(
                            Configuration().also { it.fontScale = scaledCtx.resources.configuration.fontScale }
                        ), R.style.AppTheme
                    )
                )
                val sortHolder = sortInf.inflate(R.layout.sheet_phone_browse_categories, null).also { sortDialog.setContentView(it) }
                val sortList = sortHolder.findViewById<LinearLayout>(R.id.phone_bcat_list)
                sortHolder.findViewById<TextView>(R.id.phone_bcat_total).apply {
                    // For example, 12 loaded categories show "12 " followed by the suffix string.
                    text = "${sortL.size} " + sortCtx.getString(R.string.phone_total_suffix)
                }
                val sortCount = sortHolder.findViewById<TextView>(R.id.phone_bcat_matches)
                val sortEmpty = sortHolder.findViewById<TextView>(R.id.phone_bcat_empty)
                sortHolder.findViewById<EditText>(R.id.phone_bcat_search).addTextChangedListener(
                    SeriesDetailViewModelV2(sortL, sortCount, sortEmpty, sortCtx, sortList, sortInf, sortI, sortM, sortJ, sortDialog))
                sortHolder.findViewById<View>(R.id.phone_bcat_close).setOnClickListener(DismissOnClick(sortDialog, 4)) // dismiss the sheet on click
                // Builds the rows before the sheet is shown, with an empty string as the final
                // argument; the search watcher above was given the same ten other values.
                ClampUtil.bindCategoryList(sortL, sortCount, sortEmpty, sortCtx, sortList, sortInf, sortI, sortM, sortJ, sortDialog, "")
                sortDialog.show()
            }
            else -> return ContinueWatchingActions(FragmentHost(fragment))
        }
        return Unit
    }
}
