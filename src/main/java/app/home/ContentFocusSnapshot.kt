/*
 * Holds a section, an optional stable id and an index; data-class equality compares all three.
 */
package app.home

internal data class ContentFocusSnapshot(val area: HomeSection, val stableId: Long?, val index: Int)
