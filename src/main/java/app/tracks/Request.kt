package app.tracks

import android.view.View

/** The live OSD's track labels: subtitles (CC), audio and aspect, updated as they are cycled. */
class Request(val subtitleLabel: View, val audioLabel: View, val aspectLabel: View)
