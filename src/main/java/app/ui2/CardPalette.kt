package app.ui2

import android.content.Context
import app.content.DebridRow

/** Labels of the debrid home's rows. */
object CardPalette {
    fun rowTitle(context: Context, row: DebridRow): String = row.title
}

/** Placeholder colours of posters while they load, by position. */
val POSTER_PALETTE = intArrayOf(
    0xFF1E3A5F.toInt(), 0xFF3B1F4A.toInt(), 0xFF1F4A3B.toInt(), 0xFF4A3B1F.toInt(), 0xFF4A1F2B.toInt(), 0xFF1F3F4A.toInt(),
    0xFF2E2A4F.toInt(), 0xFF4F3A2A.toInt(), 0xFF2A4F2E.toInt(), 0xFF4F2A45.toInt(), 0xFF2A3A4F.toInt(), 0xFF3F4A1F.toInt(),
)
