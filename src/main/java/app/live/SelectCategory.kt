/*
 * Carries a selected category id and builds its ClampUtil base with 25.
 */
package app.live

import common.ClampUtil

data class SelectCategory(val categoryId: String) : ClampUtil(25)
