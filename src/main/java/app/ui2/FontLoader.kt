package app.ui2

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

object FontLoader {

    /** Loaded typefaces by font resource id. */
    val typefaceCache = HashMap<Int, Typeface>()

    /** Applies the font to [tv], loading it asynchronously when it is not cached yet. */
    fun applyTypeface(fontId: Int, tv: TextView) {
        // Check if already loaded
        val cached = typefaceCache[fontId]
        if (cached != null) {
            tv.typeface = cached
            return
        }

        // Fetch asynchronously via ResourcesCompat
        val applicationContext = tv.context.applicationContext
        val callback = FontLoadCallback(fontId, tv)
        // Until the first load finishes, each call for an uncached font starts its own fetch. The
        // callback then applies the font to the view that asked.
        ResourcesCompat.getFont(applicationContext, fontId, callback, mainHandler)
    }

    /**
     * Delivers font callbacks on the main thread, where the TextView may be updated.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
}
