/*
 * Holds one category id as a data class extending d_2.
 */
package app.movie.detail

import com.bumptech.glide.d_2

data class SelectCategory(
    val categoryId: String,
) : d_2()
