package app.display

import android.content.Context
import android.content.res.Configuration

/** The display configuration the user set on the device (font scale and such), apart from the app's own overrides. */
object DisplayConfig {
    @JvmStatic
    fun systemConfiguration(context: Context): Configuration =
        context.applicationContext.resources.configuration
}
