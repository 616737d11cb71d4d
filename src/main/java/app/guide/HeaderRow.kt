/*
 * Section header row holding a title; its toString prints only Header(title=...).
 */
package app.guide

data class HeaderRow(@JvmField val title: String) : ListRow() {
    override fun toString(): String = "Header(title=$title)"
}
