/*
 * Binds a list of language names to chip views, each labelled with a flag emoji and the uppercase
 * name. The adapter holds the selected language itself, and setSelectedLanguage rebinds only the
 * rows for the old and new choice. Clicks go to a ClickDispatcher carrying the language. Focus
 * animation from FocusAnimUtils is cleared on every bind and on recycle, so a reused view starts
 * clean.
 */
package app.series

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemLanguageChipBinding
import app.dispatch.ClickDispatcher
import app.focus.FocusAnimUtils
import app.focus.ScrollFocusListener
import app.list.ListAdapterBase
import app.movie.detail.SelectionCallback
import com.debridxtream.tv.R
import java.util.Locale

class LanguageChipAdapter(val callback: SelectionCallback) :
    ListAdapterBase<String, TextViewHolder>(LanguageChipAdapter.DIFF_CALLBACK) {

    private var selectedLanguage: String? = null

    init {
        setHasStableIds(true)
    }

    /**
     * Ids come from the string's hash, so two equal language strings in the list would share an
     * id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        val language = getItem(position)
        // The selection is read from the holder's adapter rather than from this instance.
        val adapter = holder.adapter
        val label = holder.binding.label as TextView
        val chip = holder.binding.chip as TextView
        val languageCode = language.lowercase(Locale.ROOT)
        // The flag lookup uses the lowercase name and falls back to a globe when it finds no
        // entry, e.g. "EN" is looked up as "en".
        val flag = LanguageFlags.flagsByLanguage.get(languageCode) ?: "🌍"
        label.text = flag + " " + language.uppercase(Locale.ROOT)
        chip.setSelected(language == adapter.selectedLanguage)

        chip.setOnClickListener(ClickDispatcher(2, adapter, language))

        FocusAnimUtils.setFocusDelegate(chip, FocusEffectListener(0))

        // Clearing first and reinstalling only for a focused chip keeps a recycled view from
        // showing an animation left over from its previous item.
        FocusAnimUtils.clearFocusAnimation(chip)
        if (chip.isFocused()) {
            FocusAnimUtils.installFocusAnimation(chip)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_language_chip, parent, false)
            ?: throw NullPointerException("rootView")
        val textView = view as TextView
        val binding = ItemLanguageChipBinding(29, textView, textView)
        return TextViewHolder(this, binding)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.k(ScrollFocusListener())
    }

    override fun onViewRecycled(holder: TextViewHolder) {
        FocusAnimUtils.clearFocusAnimation(holder.itemView)
    }

    fun setSelectedLanguage(language: String?) {
        // Setting the same value returns early, so repeated calls cause no rebinding; changing
        // from "en" to "fr" notifies only the positions holding those two strings.
        if (selectedLanguage != language) {
            val previousLanguage = selectedLanguage
            selectedLanguage = language
            // Every position is scanned because the old or new value may appear at more than one
            // index.
            for (i in 0..<getItemCount()) {
                val item = getItem(i)
                if (item == previousLanguage || item == language) {
                    notifyItemChanged(i)
                }
            }
        }
    }

    companion object {
        val DIFF_CALLBACK: ItemDiffCallback = ItemDiffCallback(1)
    }
}
