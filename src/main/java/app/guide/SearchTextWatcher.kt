/*
 * Reruns the guide search after every edit by handing the new text, the shared query and result
 * holders, the adapter and both views to GuideSearchFilter.search.
 */
package app.guide

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.search.GuideSearchFilter
import kotlin.jvm.internal.Ref

/** TextWatcher that runs the guide search with the current text after every change. */
internal class SearchTextWatcher(
    private val queryRef: Ref.ObjectRef<String>,
    private val searchFilter: GuideSearchFilter?,
    private val resultRef: Ref.ObjectRef<List<GuideChannel>>,
    private val adapterHolder: GuideSearchAdapter,
    private val queryView: TextView,
    private val recyclerView: RecyclerView,
) : TextWatcher {
    /**
     * Only the finished text is used, so the before and during callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // A null Editable is sent as an empty query.
        GuideSearchFilter.search(queryRef, searchFilter, resultRef, adapterHolder, queryView, recyclerView, s?.toString() ?: "")
    }
}
