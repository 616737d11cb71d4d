package binding

/**
 * The series tab's views its focus handling moves between: the series grid ([recyclerView], also
 * [grid]), the row of chips above it ([container], also [header]), the category list ([list]) and
 * [owner], which gives the view that focus returns to above the category list.
 */
class SummaryHolder(
    @JvmField val recyclerView: Any,
    @JvmField val container: Any,
    @JvmField val grid: Any,
    @JvmField val header: Any,
    @JvmField val list: Any,
    @JvmField val owner: Any?,
)
