package w1

import app.ui.binding.DetailBinding

/** The v2 series screen's header: the views SeriesStateCollector fills, laid out again after each change. */
class ComponentContainer(val binding: DetailBinding) {
    fun notifyChanged() = binding.root.requestLayout()
}
