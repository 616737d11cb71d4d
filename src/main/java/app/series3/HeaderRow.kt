/*
 * Wraps a CategoryGroup as a HomeState header entry with a short string form.
 */
package app.series3

import app.model.CategoryGroup

data class HeaderRow(val group: CategoryGroup) : HomeState {
    override fun toString(): String {
        return "Header(group=" + group + ")"
    }
}
