package app.common

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.settings.DialogActionListener
import app.settings.MainViewModel

/** The settings screen as its dialogs see it: the [fragment] that shows them and its [viewModel]. */
class ScreenRef(@JvmField val fragment: Fragment, @JvmField val viewModel: MainViewModel) {

    /** A single-choice list under [titleRes]; picking an item closes the dialog and hands [onChoice] its index. */
    fun showChoiceDialog(titleRes: Int, labels: Array<String>, checkedIndex: Int, onChoice: (Int) -> Unit) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(titleRes)
            .setSingleChoiceItems(labels, checkedIndex, DialogActionListener(onChoice, 0))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
