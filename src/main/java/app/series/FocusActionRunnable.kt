package app.series

/**
 * A focus move of the series tab's D-pad keys: 3 to the category list (DeferredAction 0 scrolls it to
 * the saved category first), 6 back into the grid where focus was ([FocusRestorer.restoreFocus]).
 */
class FocusActionRunnable(private val host: FocusRestorer, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 6) host.restoreFocus()
        else DeferredAction(host, host.categoryPos.coerceAtLeast(0), 0, host.categoryProvider.invoke()).run()
    }
}
