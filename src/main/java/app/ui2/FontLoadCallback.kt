/*
 * Receives the result of an asynchronous font load: on success it stores the typeface in
 * FontLoader's shared cache under fontId, then applies it to the text view.
 */
package app.ui2

import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

class FontLoadCallback(
    private val fontId: Int,
    private val textView: TextView
) : ResourcesCompat.FontCallback() {

    override fun onFontRetrieved(typeface: Typeface) {
        FontLoader.typefaceCache[fontId] = typeface
        textView.typeface = typeface
    }

    override fun onFontRetrievalFailed(reason: Int) {
        // A failed load leaves the current typeface in place.
    }
}
