/*
 * Holds a browse screen's mutable filter Selection and shows it as two rows of toggle chips, one
 * for quality and one for language. bindFilters is the only render path. It refreshes the
 * active-count label and the clear button, rebuilds both chip rows, and launches a count
 * coroutine. FilterChipClickListener calls bindFilters again after every toggle. The pendingJob
 * field is shared across these calls, so each render cancels the previous count job before it
 * starts a new one.
 */
package app.phone.browse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.debridxtream.tv.R
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FilterController(
    val settingsStore: Fragment,
    var selection: Selection,
    val name: String,
    val navigator: SearchUpdateLambda,
    val onChange: BrowseCallback,
) {

    companion object {
        /**
         * Maps each quality chip label to the substrings that stand for it. Insertion order sets
         * the chip order, and Selection.buildSearchTerms reads the alias lists.
         */
        val QUALITY_ALIASES: LinkedHashMap<String, List<String>> = linkedMapOf(
            "4K" to listOf("2160", "4K", "UHD"),
            "FHD" to listOf("1080", "FHD"),
            "HD" to listOf("720"),
        )

        fun bindFilters(
            context: Context,
            inflater: LayoutInflater,
            root: View,
            label: TextView,
            btnClear: TextView,
            countView: TextView,
            qualityContainer: FlexboxLayout,
            languageContainer: FlexboxLayout,
            owner: FilterController,
            languages: ArrayList<String>
        ) {
            // The count is the total number of selected values across both sets: 2 qualities plus
            // 1 language gives 3, which enables the clear button at full alpha. A count of 0
            // blanks the label and dims the button to 0.42.
            val count = owner.selection.activeCount()
            label.text = if (count == 0) "" else context.getString(R.string.phone_filter_active, count)
            btnClear.isEnabled = count > 0
            btnClear.alpha = if (count > 0) 1.0f else 0.42f

            fun populateChips(
                container: FlexboxLayout,
                items: List<String>,
                selected: Set<String>,
                onToggle: (String) -> Unit
            ) {
                // Clearing first keeps repeated bindFilters calls from stacking duplicate chips in
                // the container.
                container.removeAllViews()
                items.forEach { value ->
                    val chip = inflater.inflate(R.layout.item_phone_filter_chip, container, false)
                    val isSelected = selected.contains(value)
                    chip.findViewById<TextView>(R.id.phone_fchip_name).apply {
                        text = value
                        setTextColor(
                            ContextCompat.getColor(this.context, if (isSelected) R.color.phone_cyan else R.color.phone_text_primary)
                        )
                    }
                    chip.findViewById<View>(R.id.phone_fchip_count).visibility = View.GONE
                    chip.setBackgroundResource(
                        if (isSelected) R.drawable.bg_phone_chip_active else R.drawable.bg_phone_chip
                    )
                    // Each chip's listener captures its own value and passes it to onToggle, which
                    // is a FilterChipClickListener.
                    chip.setOnClickListener { onToggle(value) }
                    container.addView(chip)
                }
            }

            // The quality row always shows the three alias keys, and index 0 routes taps to the
            // quality branch of the listener.
            populateChips(
                container = qualityContainer,
                items = QUALITY_ALIASES.keys.toList(),
                selected = owner.selection.quality,
                onToggle = FilterChipClickListener(
                    owner, label, context, btnClear, inflater, qualityContainer, root,
                    languages, languageContainer, countView, 0
                ),
            )

            val lblLang = root.findViewById<View>(R.id.phone_bfil_language_label)
            // The heading is hidden when there are no languages, and populateChips then adds no
            // chips to that row.
            lblLang.visibility = if (languages.isEmpty()) View.GONE else View.VISIBLE
            populateChips(
                container = languageContainer,
                items = languages,
                selected = owner.selection.languages,
                onToggle = FilterChipClickListener(
                    owner, label, context, btnClear, inflater, qualityContainer, root,
                    languages, languageContainer, countView, 1
                ),
            )

            // The count view shows a counting message and stays disabled from this point until the
            // launched task changes it.
            countView.text = context.getString(R.string.phone_filter_counting)
            countView.isEnabled = false
            // Cancels any count job left by an earlier render before one is started for the
            // current selection.
            owner.pendingJob?.cancel()

            // The job runs in the fragment's view lifecycle scope, so it is cancelled when the
            // view is destroyed. viewLifecycleOwner throws if the fragment has no view, so this
            // must run only while the view exists.
            owner.pendingJob = owner.settingsStore.viewLifecycleOwner.lifecycleScope.launch(
                block = SuspendTask(owner, countView, context, null, 12),
            )
        }
    }

    /**
     * Written only by bindFilters, which cancels and replaces it on every render.
     */
    var pendingJob: Job? = null
}
