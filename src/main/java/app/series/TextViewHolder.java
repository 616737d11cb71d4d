/*
 * Recycler item holder for one language chip: the chip binding's root, a TextView, is the item
 * view, and the holder keeps both the binding and the adapter that created it.
 */
package app.series;

import android.widget.TextView;

import recycler.ItemHolder;
import views.ChipBinding;

public final class TextViewHolder extends ItemHolder {
    /**
     * View type constant for this holder; 0 is the only type defined here.
     */
    public static final int DEFAULT_TYPE = 0;
    public final ChipBinding binding;
    public final LanguageChipAdapter owner;

    public TextViewHolder(LanguageChipAdapter languageChipAdapter, ChipBinding chipBinding) {
        super((TextView) chipBinding.root);
        this.owner = languageChipAdapter;
        this.binding = chipBinding;
    }
}
