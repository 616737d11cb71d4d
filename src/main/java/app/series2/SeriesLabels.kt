package app.series2

/** Labels of the series stream options. */
object SeriesLabels {
    private val tag = Regex("^\\s*[\\[(]?([A-Za-z]{2,3})[\\])]?\\s*[|:\\-]")

    /**
     * The label of a listing: the language or provider tag that starts its category name
     * ("FR | Crime" gives "FR") or else its series name, and "Series" when neither has one.
     */
    @JvmStatic
    fun formatTitle(categoryName: String?, seriesName: String?): String =
        listOf(categoryName, seriesName).firstNotNullOfOrNull { it?.let { n -> tag.find(n)?.groupValues?.get(1) } }
            ?.uppercase() ?: "Series"
}
