package app.series

/** A focus move of the series tab's D-pad keys: 3 to the category list, 6 to the chip row above the grid. */
class FocusActionRunnable(private val host: FocusRestorer, private val kind: Int) : Runnable {
    override fun run() = SeriesRestoreTask(host, if (kind == 6) 1 else 3).run()
}
