/*
 * Same l_2 factory as SEGMENT_FACTORY, with named parameters id and prev.
 */
package app.ui

val SEGMENT_FACTORY_REF: (id: Long, prev: l_2?) -> l_2 = { id, prev -> l_2(id, prev, 0) }
