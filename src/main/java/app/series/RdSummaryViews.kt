/*
 * Groups the summary layout, summary text and quality badge views; toString prints them under the
 * shorter name Views.
 */
package app.series

import android.widget.LinearLayout
import android.widget.TextView

data class RdSummaryViews(
        val layoutRdSummary: LinearLayout,
        val tvRdSummary: TextView,
        val tvQualityBadge: TextView,
) {
    override fun toString(): String =
        "Views(layoutRdSummary=$layoutRdSummary, tvRdSummary=$tvRdSummary, tvQualityBadge=$tvQualityBadge)"
}
