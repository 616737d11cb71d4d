package app.phone.browse

import android.content.Context
import android.widget.TextView
import com.debridxtream.tv.R
import kotlinx.coroutines.CoroutineScope

/**
 * The phone browse's role of the multi-role app.async.SuspendTask (kind 12, moved here): the
 * filter sheet's Apply button shows how many titles the sheet's selection leaves. [payload] is the
 * sheet's [FilterController] (its selection's terms counted by its counter, the `navigator`),
 * [accumulator] the button, [tag] the context.
 */
class SuspendTask(
    private val payload: Any?,
    private val accumulator: Any?,
    private val tag: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(receiver: CoroutineScope) {
        when (kind) {
            12 -> updateFilterCount()
        }
    }

    private suspend fun updateFilterCount(): Any {
        val context = tag as Context
        val label = accumulator as TextView
        val binder = payload as FilterController
        val arguments = binder.selection.buildSearchTerms(binder.name)
        val count = (binder.navigator as suspend (Any?) -> Int?).invoke(arguments)
        // A null count shows "show all" and keeps the label enabled. Zero disables it. Other
        // counts are grouped with the default locale, so 12345 shows as "12,345".
        label.text = if (count == null) {
            context.getString(R.string.phone_filter_show_all)
        } else if (count == 0) {
            context.getString(R.string.phone_filter_show_none)
        } else {
            context.getString(R.string.phone_filter_show, String.format("%,d", count))
        }
        label.isEnabled = count == null || count > 0
        // A disabled label is dimmed to 0.42 alpha.
        label.alpha = if (label.isEnabled) 1.0f else 0.42f
        return Unit
    }
}
