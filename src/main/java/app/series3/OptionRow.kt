/*
 * Wraps an EpisodeItem as a HomeState row entry with a short string form.
 */
package app.series3

import app.model.EpisodeItem

data class OptionRow(val option: EpisodeItem) : HomeState {
    override fun toString(): String {
        return "Row(option=" + option + ")"
    }
}
