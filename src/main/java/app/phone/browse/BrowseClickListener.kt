/*
 * Handles taps on the phone browse screen and picks its behaviour from the integer action fixed at
 * construction. Actions 0 to 2 navigate by route name. Action 3 builds and shows a sort bottom
 * sheet, and any other value builds a filter bottom sheet. Both sheets read state from the owning
 * fragment, such as its current sort key, sort order, selected category and adapter snapshot. They
 * pass the user's choice back through listener objects that hold the owner or a FilterController.
 * The fragment must be attached when onClick runs, because both sheets call requireContext.
 */
package app.phone.browse

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.debridxtream.tv.R
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import repository.ItemComparator
import app.settings.DismissOnClick
import app.navigation.Navigator

/**
 * One instance is bound to one view with one fixed action, and owner supplies the context and
 * receives every result.
 */
class BrowseClickListener(val owner: PhoneBrowseFragment, val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val owner = this.owner
        val action = this.action
        // Actions 1 and 2 lead to the same settings route. Each branch returns as soon as its work
        // is done, so at most one branch runs per tap.
        when (action) {
            0 -> {
                Navigator.navigate(owner, "search") {}
                return
            }

            1 -> {
                Navigator.navigate(owner, "settings") {}
                return
            }

            2 -> {
                Navigator.navigate(owner, "settings") {}
                return
            }

            3 -> {
                val isSeries = owner.isSeriesSection()
                val originalSortKey = owner.sortKey
                val callback = BrowseCallback(owner, 3)
                val context = owner.requireContext()
                val layoutInflater = LayoutInflater.from(context)
                val context2 = owner.requireContext()
                val font = context2.resources.configuration
                val font2 = font.fontScale
                // The derived context carries the current font scale and is wrapped in AppTheme.
                // The cloned inflater is then used for the sheet and for every row, so they all
                // inflate with that theme, while the dialog itself is built on the fragment's own
                // context.
                val configuration = Configuration()
                configuration.fontScale = font2
                val context3 = context2.createConfigurationContext(configuration)
                val cloneInContext = layoutInflater.cloneInContext(ContextThemeWrapper(context3, R.style.AppTheme))
                val inflate = cloneInContext.inflate(R.layout.sheet_phone_browse_sort, null)
                val bottomSheetDialog = BottomSheetDialog(context)
                bottomSheetDialog.setContentView(inflate)
                val findViewById = inflate.findViewById<LinearLayout>(R.id.phone_bsort_list)
                val r2 = 0
                val r3 = 0
                val rId2 = R.string.phone_sort_rating_hint
                val rId3 = R.string.phone_sort_rating
                val rId4 = R.string.phone_sort_az
                val rId6 = R.string.phone_sort_default_hint
                val rId7 = R.string.phone_sort_recent
                val r6 = 0
                // Each option is a sort key, a label string and a hint string, where a hint of 0
                // means no hint. Series sections end with MOST_EPISODES and other sections end
                // with NEWEST and a year hint, so the sheet shows four rows either way.
                val listOf: List<Triple<String, Int, Int>>
                if (isSeries) {
                    listOf = listOf(
                        Triple("RECENTLY_ADDED", rId7, rId6),
                        Triple("A_TO_Z", rId4, r3),
                        Triple("TOP_RATED", rId3, rId2),
                        Triple("MOST_EPISODES", R.string.phone_sort_episodes, r2)
                    )
                } else {
                    listOf = listOf(
                        Triple("RECENTLY_ADDED", rId7, rId6),
                        Triple("A_TO_Z", rId4, r3),
                        Triple("TOP_RATED", rId3, rId2),
                        Triple("NEWEST", R.string.phone_sort_year, R.string.phone_sort_year_hint)
                    )
                }
                for (sourceOption in listOf) {
                    val sortKey = sourceOption.first
                    val labelRes = sourceOption.second
                    val hintRes = sourceOption.third
                    val rowView = cloneInContext.inflate(R.layout.item_phone_browse_sort_row, findViewById, false)
                    // A row is marked active by plain string equality with the sortKey read before
                    // the sheet opened, so no row is active if that key matches none of the four.
                    // For example, sortKey A_TO_Z gives that row a cyan label and a visible check,
                    // and the other three rows get the primary text colour and no check.
                    val isActive = sortKey == originalSortKey
                    val text = rowView.findViewById<TextView>(R.id.phone_bsort_label)
                    text.setText(labelRes)
                    val labelColor = if (isActive) R.color.phone_cyan else R.color.phone_text_primary
                    text.setTextColor(ContextCompat.getColor(context, labelColor))
                    val text2 = rowView.findViewById<TextView>(R.id.phone_bsort_hint)
                    // A hint of 0 hides the hint view, so the row collapses to a single label
                    // line, and setText is called only with a real resource id.
                    text2.setVisibility(if (hintRes != r6) View.VISIBLE else View.GONE)
                    if (hintRes != r6) {
                        text2.setText(hintRes)
                    }
                    val checkView = rowView.findViewById<View>(R.id.phone_bsort_check)
                    checkView.setVisibility(if (isActive) View.VISIBLE else View.GONE)
                    // Each row's listener holds its own sort key plus the dialog and the shared
                    // callback, so a tap carries exactly the key of the tapped row.
                    val listener = MultiClickListener(4, callback, bottomSheetDialog, sortKey)
                    rowView.setOnClickListener(listener)
                    findViewById.addView(rowView)
                }
                val closeView = inflate.findViewById<View>(R.id.phone_bsort_close)
                val dismissListener = DismissOnClick(bottomSheetDialog, 2)
                closeView.setOnClickListener(dismissListener)
                bottomSheetDialog.show()
                return
            }

            else -> {
                // The controller receives the fragment's current sort order and selected category
                // name, a search-update lambda and a callback. It is then passed to the apply,
                // reset and dismiss handlers, so all of them act on one shared filter state.
                val controller = FilterController(owner, owner.sortOrder, owner.selectedCategoryName(), SearchUpdateLambda(owner, null, 24), BrowseCallback(owner, 2))
                val categories = owner.adapter.snapshot()
                val list = categories.items
                val countryNames = ArrayList<String>(list.size)
                // Every snapshot item is dereferenced with !!, so the snapshot must hold no null
                // entries when this runs.
                for (countrySink in list) {
                    countryNames.add(countrySink!!.title)
                }
                // The code is the first run of two to four uppercase letters between pipes in each
                // title, and titles without such a run add nothing. For example, titles "|EN|
                // Movies", "|FR| Films" and "|EN| Kids" produce the list EN, FR, EN.
                val pattern = Regex("\\|([A-Z]{2,4})\\|")
                val countryCodes = ArrayList<String>()
                for (countryName in countryNames) {
                    val mapped = pattern.find(countryName)
                    val code = if (mapped != null) {
                        mapped.groupValues.getOrNull(1)
                    } else {
                        null
                    }
                    if (code != null) {
                        countryCodes.add(code)
                    }
                }
                // LinkedHashMap keeps first-seen order while counting, so the example above gives
                // EN=2 then FR=1 before the comparator runs.
                val codeCounter = LinkedHashMap<String, Int>()
                for (code in countryCodes) {
                    val currentCount = codeCounter.get(code) ?: 0
                    codeCounter.put(code, currentCount + 1)
                }
                // Up to eight language codes, ordered by the comparator
                val topCodesList = codeCounter.entries.sortedWith(ItemComparator(22)).take(8)
                val resultCodes = ArrayList<String>(topCodesList.size)
                for (resultEntry in topCodesList) {
                    resultCodes.add(resultEntry.key)
                }
                // The filter sheet takes its context from controller.settingsStore rather than
                // from the owner directly, and repeats the same font-scale and theme setup as the
                // sort sheet.
                val parentView = controller.settingsStore
                val context4 = parentView.requireContext()
                val layoutInflater2 = LayoutInflater.from(context4)
                val context5 = parentView.requireContext()
                val font3 = context5.resources.configuration
                val fontScale2 = font3.fontScale
                val config3 = Configuration()
                config3.fontScale = fontScale2
                val context6 = context5.createConfigurationContext(config3)
                val localizedInflater = layoutInflater2.cloneInContext(ContextThemeWrapper(context6, R.style.AppTheme))
                val rootView = localizedInflater.inflate(R.layout.sheet_phone_browse_filters, null)
                val filterSheet = BottomSheetDialog(context4)
                filterSheet.setContentView(rootView)
                val qualityContainer = rootView.findViewById<FlexboxLayout>(R.id.phone_bfil_quality)
                val languageContainer = rootView.findViewById<FlexboxLayout>(R.id.phone_bfil_language)
                val applyButton = rootView.findViewById<TextView>(R.id.phone_bfil_apply)
                val resetButton = rootView.findViewById<TextView>(R.id.phone_bfil_reset)
                val statusText = rootView.findViewById<TextView>(R.id.phone_bfil_active)
                // All listeners are attached before bindFilters fills the quality and language
                // containers. The reset listener receives the same views, controller and codes
                // that bindFilters gets, so it works on the same sheet contents.
                val applyClick = ClickDispatcher(19, controller, filterSheet)
                applyButton.setOnClickListener(applyClick)
                val resetClick = FilterResetListener(context4, localizedInflater, rootView, statusText, resetButton, applyButton, qualityContainer, languageContainer, controller, resultCodes)
                resetButton.setOnClickListener(resetClick)
                val closeClick = DismissOnClick(filterSheet, 1)
                rootView.findViewById<View>(R.id.phone_bfil_close).setOnClickListener(closeClick)
                // The dismiss listener fires on any dismissal of the dialog, including the close
                // button's DismissOnClick, so the controller is notified however the sheet is
                // closed.
                filterSheet.setOnDismissListener(FilterDismissListener(controller, 0))
                FilterController.bindFilters(context4, localizedInflater, rootView, statusText, resetButton, applyButton, qualityContainer, languageContainer, controller, resultCodes)
                filterSheet.show()
                return
            }
        }
    }
}
