/*
 * Shows the programme guide of one channel, one day at a time. Arguments set by newInstance give
 * the header text, the guide id used to load every stored programme for the channel once, and the
 * stream id behind the favourite star. renderDay then filters the loaded list to the local day
 * chosen by dayOffset, fills ProgramListAdapter and scrolls to the programme airing now. Until the
 * load finishes renderDay has nothing to show, since it only filters epgEntries.
 */
package app.guide2

import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.iptv.EpgDao
import app.db.iptv.FavoriteDao
import app.media.PhoneScreen
import app.series.HiltFragment
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Phone EPG / guide: day selector + programme list for a channel. */
@AndroidEntryPoint
class GuideFragment : HiltFragment(3), PhoneScreen {

    @Inject
    lateinit var epgDao: EpgDao

    @Inject
    lateinit var favoriteDao: FavoriteDao

    /**
     * Every programme loaded for the channel; renderDay filters it per day, and it stays empty
     * until the load finishes.
     */
    private var epgEntries: List<EpgEntity> = emptyList()

    /**
     * Days from today shown by renderDay: 0 is today, 1 tomorrow, and negative values are past
     * days. It is a public field, and renderDay reads it on every call.
     */
    @JvmField
    var dayOffset = 0

    private lateinit var adapter: ProgramListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflates through a context whose configuration override carries only the current font
        // scale, themed with AppTheme.
        val context = requireContext()
        val fontScale = context.resources.configuration.fontScale
        val configuration = Configuration()
        configuration.fontScale = fontScale
        return inflater
            .cloneInContext(ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme))
            .inflate(R.layout.fragment_guide_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val channel = requireArguments().getString("name") ?: ""

        val number = requireArguments().getString("number") ?: ""
        view.findViewById<TextView>(R.id.phone_guide_channel).text = channel
        // With number "12" the subtitle reads "CH 12 · " followed by the upper-cased full-guide
        // text; a blank number leaves only that text.
        view.findViewById<TextView>(R.id.phone_guide_subtitle).text =
            if (number.isBlank()) {
                getString(R.string.phone_full_guide).uppercase()
            } else {
                "CH $number · ${getString(R.string.phone_full_guide).uppercase()}"
            }

        adapter = ProgramListAdapter(this)
        view.findViewById<RecyclerView>(R.id.phone_guide_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@GuideFragment.adapter
        }

        view.findViewById<View>(R.id.phone_guide_back).setOnClickListener { parentFragmentManager.popBackStack() }
        // Both day buttons share CounterClickListener, with codes 0 and 1 and the root view.
        view.findViewById<View>(R.id.phone_guide_prev_day).setOnClickListener(CounterClickListener(this, view, 0))
        view.findViewById<View>(R.id.phone_guide_next_day).setOnClickListener(CounterClickListener(this, view, 1))

        // The star is bound before the guide id check, so it still works when the channel has no
        // guide id.
        bindStarButton(view)
        // A blank or missing guide id falls back to the stream id; with neither, nothing loads and
        // the list stays empty.
        val epgId =
            requireArguments().getString("epgId")?.takeIf { it.isNotBlank() }
                ?: requireArguments().getString("streamId")
                ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // Loads every stored programme for the id, in the range 0 to Long.MAX_VALUE, off the
            // main thread, then renders the selected day back on the main thread.
            epgEntries = withContext(Dispatchers.IO) { epgDao.getProgramsInRange(listOf(epgId), 0L, Long.MAX_VALUE) }
            renderDay(view)
        }
    }

    /**
     * Reads favourite state off the main thread to pick the icon. It also sets a tap listener that
     * toggles the favourite and then calls bindStarButton again, which rereads the state and
     * replaces the listener.
     */
    private fun bindStarButton(view: View) {
        val streamId = requireArguments().getString("streamId") ?: return
        val starView = view.findViewById<ImageView>(R.id.phone_guide_star) ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val filled = withContext(Dispatchers.IO) { favoriteCheck(streamId) } != null
            starView.setImageResource(
                if (filled) R.drawable.ic_live_star_filled else R.drawable.ic_live_star
            )
        }
        starView.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                val existing = withContext(Dispatchers.IO) { favoriteCheck(streamId) }
                if (existing != null) {
                    favoriteDao.removeFavorite(streamId)
                } else {
                    // New favourites are stored with type "live" and the name argument, or an
                    // empty name if it is missing.
                    favoriteDao.insertFavorite(FavoriteEntity(streamId = streamId, type = "live", name = requireArguments().getString("name") ?: ""))
                }
                bindStarButton(view)
            }
        }
    }

    fun renderDay(view: View) {
        // Example of the overlap test: a programme from 23:30 to 00:30 starts before the next
        // midnight and stops after this one, so it is listed on both days.
        val dayStart = startOfDay(dayOffset)
        // The day ends at the next local midnight, which is 23 h or 25 h away when the clocks change.
        val dayEnd = startOfDay(dayOffset + 1)
        val programs =
            epgEntries.filter { it.start < dayEnd && it.stop > dayStart }.sortedBy { it.start }

        // Offsets 0 and 1 get fixed labels; any other offset, including negative ones, shows the
        // weekday name.
        view.findViewById<TextView>(R.id.phone_guide_day).text =
            when (dayOffset) {
                0 -> getString(R.string.phone_today)
                1 -> getString(R.string.c_tomorrow)
                else -> weekdayFormat.format(Date(dayStart))
            }
        view.findViewById<TextView>(R.id.phone_guide_date).text =
            dateFormat.format(Date(dayStart)).uppercase()
        view.findViewById<View>(R.id.phone_guide_empty).visibility =
            if (programs.isEmpty()) View.VISIBLE else View.GONE

        // The whole list is replaced, so the adapter is told that everything changed.
        adapter.content = programs
        adapter.notifyDataSetChanged()

        // Jump to the programme that is airing now.
        val airing = programs.indexOfFirst { it.isPlaying }
        // Index 0 is already in view and -1 means nothing airs now, so only a later index scrolls.
        if (airing > 0) {
            view.findViewById<RecyclerView>(R.id.phone_guide_list)?.scrollToPosition(airing)
        }
    }

    companion object {
        /** The guide of [stream]: its name, number, guide id and stream id as arguments. */
        @JvmStatic
        fun newInstance(stream: XtreamStream): GuideFragment = GuideFragment().apply {
            // A null number or guide id is stored as null; onViewCreated reads it back as empty,
            // or falls back to the stream id.
            arguments = android.os.Bundle().apply {
                putString("name", stream.name)
                putString("number", stream.num?.toString())
                putString("epgId", stream.epg_channel_id)
                putString("streamId", stream.stream_id)
            }
        }

        /**
         * Midnight in the default time zone, dayOffset days from now: -1 gives yesterday's start
         * and 0 today's.
         */
        @JvmStatic
        fun startOfDay(dayOffset: Int): Long =
            Calendar.getInstance()
                .apply {
                    add(Calendar.DAY_OF_YEAR, dayOffset)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                .timeInMillis

        val timeFormat = SimpleDateFormat("HH:mm", Locale.ROOT)

        /**
         * The date and weekday follow the device language, for example "Mon 3 Jun", which
         * renderDay upper-cases to "MON 3 JUN".
         */
        private val dateFormat = SimpleDateFormat("EEE d MMM", Locale.getDefault())

        private val weekdayFormat = SimpleDateFormat("EEEE", Locale.getDefault())
    }
}
