package app.player

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/** Holds a group of view references. */
class CardViews(
    val rootFrame: FrameLayout,
    val firstImage: ImageView,
    val secondImage: ImageView,
    val thirdImage: ImageView,
    val innerFrame: FrameLayout,
    val firstText: TextView,
    val secondText: TextView,
    val thirdText: TextView,
    val fourthText: TextView,
    val firstView: View,
    var secondView: View,
)
