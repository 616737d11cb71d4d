package app.utils

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.ClockProvider
import app.settings.PlaybackState2
import app.settings.SettingOption
import com.debridxtream.tv.R

/**
 * Reports the licence state stored for this install after the licence server answered, and binds
 * the settings pickers' checklists.
 */
object DeviceMatcher {

    /**
     * Fills [root]'s settings_pick_list with the first [count] of [items]: each row is checked as
     * [state] says and a click hands its option and position to [state]'s toggle.
     */
    @JvmStatic
    fun bindPickerList(root: View, state: PlaybackState2, items: List<SettingOption>, count: Int) {
        val list = root.findViewById<RecyclerView>(R.id.settings_pick_list)
        list.layoutManager = LinearLayoutManager(root.context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = minOf(count, items.size)
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_settings_pick, parent, false)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val row = holder.itemView as CheckedTextView
                val option = items[position]
                row.text = option.label
                row.isChecked = state.isChecked(option.key)
                row.setOnClickListener { state.onToggle(option, holder.bindingAdapterPosition) }
            }
        }
    }

    @JvmStatic
    fun save(installId: String, store: ClockProvider) {
        Log.i(
            "LicenseManager",
            "licence of $installId: status=${store.status()} tier=${store.tier()} enforce=${store.isConfigured()} " +
                "expires_at=${store.prefs.getLong("expires_at", 0L)}"
        )
    }
}
