package app.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.guide.GuideCallbacks
import app.guide.GuideChannel
import app.guide.GuideSearchAdapter
import app.guide.LiveTvGuideFragment
import app.guide.SearchResultAction
import app.guide.StreamLoader
import kotlin.jvm.internal.Ref

/**
 * The TV guide's search: the guide's channels whose name, or programme on air, holds the query.
 * [onFilterAction] shows a chosen result in the guide.
 */
class GuideSearchFilter {
    lateinit var fragment: LiveTvGuideFragment
    lateinit var viewModel: StreamLoader
    lateinit var onFilterChanged: GuideCallbacks
    lateinit var onFilterAction: SearchResultAction

    companion object {
        /** Lists the channels matching [query] (all of them for a blank one). */
        @JvmStatic
        fun filter(
            lastQuery: Ref.ObjectRef<String>, filter: GuideSearchFilter?, results: Ref.ObjectRef<List<GuideChannel>>,
            adapter: GuideSearchAdapter, emptyView: TextView, list: RecyclerView, query: String,
        ) {
            lastQuery.element = query
            val now = System.currentTimeMillis()
            val text = query.trim()
            val channels = filter?.viewModel?.state?.value?.channels.orEmpty()
            results.element = channels.filter {
                text.isEmpty() || it.name.contains(text, true) || it.findProgram(now)?.title?.contains(text, true) == true
            }
            adapter.items = results.element
            adapter.notifyDataSetChanged()
            emptyView.visibility = if (results.element.isEmpty()) View.VISIBLE else View.GONE
            list.visibility = if (results.element.isEmpty()) View.GONE else View.VISIBLE
        }

        /** As [filter], for typed text: the same query is not searched twice. */
        @JvmStatic
        fun search(
            lastQuery: Ref.ObjectRef<String>, filter: GuideSearchFilter?, results: Ref.ObjectRef<List<GuideChannel>>,
            adapter: GuideSearchAdapter, emptyView: TextView, list: RecyclerView, query: String,
        ) {
            if (query == lastQuery.element) return
            filter(lastQuery, filter, results, adapter, emptyView, list, query)
        }
    }
}
