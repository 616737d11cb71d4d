/*
 * Builds an l_2 from an id and an optional predecessor, always passing 0 as the third argument.
 */
package app.ui

val SEGMENT_FACTORY: (Long, l_2?) -> l_2 = { id, prev -> l_2(id, prev, 0) }
