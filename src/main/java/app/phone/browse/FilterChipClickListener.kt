/*
 * Toggles one filter value when a chip is tapped, then redraws the whole filter panel. An index of
 * 0 edits the quality set, and any other index edits the language set. The owner's selection is
 * replaced by a copy holding a new LinkedHashSet, so the sets inside the old Selection are never
 * changed. bindFilters then rebuilds the chips and listeners from the new state.
 */
package app.phone.browse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout

class FilterChipClickListener(
    val owner: FilterController,
    val label: TextView,
    val anchor: Context,
    val btnClear: TextView,
    val inflater: LayoutInflater,
    val qualityContainer: FlexboxLayout,
    val root: View,
    val languages: ArrayList<String>,
    val languageContainer: FlexboxLayout,
    val countView: TextView,
    val index: Int,
) : Function1<String, Unit> {

    override fun invoke(name: String) {
        if (this.index != 0) {
            val selection = owner.selection
            val languages = selection.languages
            val next = java.util.LinkedHashSet(languages)
            // add returns false when the value is already present, so a second tap removes it:
            // tapping "FHD" while {"FHD"} is selected yields {}.
            if (!next.add(name)) {
                next.remove(name)
            }
            owner.selection = selection.copy(
                quality = selection.quality,
                languages = next
            )
            // this.languages is the constructor list of language chips, not the local selection
            // set that shadows its name in this branch.
            FilterController.bindFilters(
                anchor,
                inflater,
                root,
                label,
                btnClear,
                countView,
                qualityContainer,
                languageContainer,
                owner,
                this.languages
            )
            return
        }

        val selection = owner.selection
        val quality = selection.quality
        val next = java.util.LinkedHashSet(quality)
        if (!next.add(name)) {
            next.remove(name)
        }
        owner.selection = selection.copy(
            quality = next,
            languages = selection.languages
        )
        FilterController.bindFilters(
            anchor,
            inflater,
            root,
            label,
            btnClear,
            countView,
            qualityContainer,
            languageContainer,
            owner,
            languages
        )
    }
}
