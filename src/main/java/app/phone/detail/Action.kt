package app.phone.detail

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/** An action button: label and icon, tinted when toggled on. */
data class Action(
    val label: String, @DrawableRes val iconRes: Int,
    val on: Boolean, @ColorInt val tintOn: Int, val onClick: () -> Unit,
)
