package app.series3

import app.menu.EpisodeItem

data class OptionRow(val option: EpisodeItem) : HomeState {
    /**
     * Prints "Row(...)", not the class name OptionRow.
     */
    override fun toString(): String {
        return "Row(option=" + option + ")"
    }
}
