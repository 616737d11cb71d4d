package app.flow2

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ClickLaunchListener(
    private val owner: MovieDetailFragment,
    private val state: kotlin.jvm.internal.t_2,
    private val key: String,
    private val value: String,
    private val label: String,
    private val source: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every click starts a new coroutine in the view lifecycle scope. Repeated clicks can
        // overlap, and all are cancelled when the view is destroyed.
        owner.viewLifecycleOwner.lifecycleScope.launch(
            block = ItemCoroutine(
                owner,
                state,
                key,
                value,
                label,
                source
            )
        )
    }
}
