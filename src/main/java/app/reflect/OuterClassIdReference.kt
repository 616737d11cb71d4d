/*
 * Wraps the f member of b_2 as a function from b_2 to a nullable b_2.
 */
package app.reflect

import pk.b_2

val OUTER_CLASS_ID_GETTER: (b_2) -> b_2? = b_2::f
