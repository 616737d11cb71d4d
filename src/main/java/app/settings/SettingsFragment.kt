/*
 * Wires the settings screen's two lists: categories bound by CategoryAdapter, and rows that render
 * fills from rowsOf for the selected category. Dependencies arrive in onAttach, while the model,
 * the presenter and the adapters' state are made in onViewCreated, so code reading those fields
 * must run after the view exists. Each rebuild reads the current value of MainViewModel.settings.
 * Clicks, back presses and summaries are routed by integer selectors to SettingsAction,
 * SettingsDialogAction, SettingsDispatcher or PinFlowAction.
 */
package app.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ScreenRef
import app.di.FragmentComponent
import app.util2.AdultFilter
import com.debridxtream.tv.R
import core.SummaryHolder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import repository.XtreamRepository

/**
 * The settings screen: the categories ([LoadJob]) on one side, the rows of the selected one in a
 * panel. Rows run [SettingsAction] (buttons), [SettingsDialogAction] (choice dialogs) and
 * [SettingsDispatcher] (switches); the state comes from [MainViewModel.settings].
 */
class SettingsFragment : Fragment(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { FragmentComponentManager(this) }
    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the default factory with Hilt's, so ViewModelProvider(this) in onViewCreated can build
     * MainViewModel through Hilt.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * parental, repository and summaries are set in onAttach; viewModel, actions, dialogs and
     * categoryAdapter are set only in onViewCreated. Reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parental: AdultFilter
    lateinit var repository: XtreamRepository
    lateinit var summaries: SummaryHolder
    lateinit var viewModel: MainViewModel
    lateinit var actions: SettingsPresenter
    lateinit var dialogs: ScreenRef
    lateinit var categoryAdapter: CategoryAdapter
    /**
     * Null until onViewCreated. container is the rows panel and recycler is the rows list, not the
     * category list.
     */
    var categoryBinding: CategoryBinding? = null
    var backCallback: OnBackPressedCallback? = null
    /**
     * Belongs to the fragment rather than the view, so it is reattached on each onViewCreated and
     * keeps its last rows until the next render.
     */
    private val rowsAdapter = RowsAdapter()

    /** The panel of the selected category ([container]) and its rows ([recycler]). */
    class CategoryBinding(val container: View?, val recycler: RecyclerView)

    fun appState(): MainViewModel = viewModel
    fun mainViewModel(): MainViewModel = viewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val app = (generatedComponent() as FragmentComponent).singletonComponent
        parental = app.adultFilterProvider.get() as AdultFilter
        repository = app.xtreamRepositoryProvider.get() as XtreamRepository
        summaries = SummaryHolder(context.applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the model outlives configuration changes but is not the
        // activity's.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        // The presenter and ScreenRef get this fragment and the same model; the home-rows picker
        // casts the presenter's host back to SettingsFragment.
        actions = SettingsPresenter(this, viewModel, repository)
        dialogs = ScreenRef(this, viewModel)
        // The layout kind decides whether the panel starts hidden and whether the back callback
        // starts enabled.
        val dpad = resources.getBoolean(R.bool.ui_uses_dpad_focus)
        val rows = view.findViewById<RecyclerView>(R.id.settings_rows)
        rows.layoutManager = LinearLayoutManager(requireContext())
        rows.adapter = rowsAdapter
        val panel = view.findViewById<View>(R.id.settings_panel)
        // On touch layouts the panel opens over the list when a category is picked.
        if (!dpad) panel.visibility = View.GONE
        categoryBinding = CategoryBinding(panel, rows)
        // CategoryAdapter keeps its own copy of the selected category; a later change in the state
        // moves the mark only if selected is reassigned.
        categoryAdapter = CategoryAdapter(LoadJob.entries, viewModel.settings.value.selectedCategory)
        val list = view.findViewById<RecyclerView>(R.id.settings_categories)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = categoryAdapter
        // Enabled only on touch layouts, so on D-pad layouts back falls through to the activity.
        // It is registered with the view's lifecycle, so it is removed with the view.
        // SettingsDispatcher 5 receives the callback itself.
        backCallback = object : OnBackPressedCallback(!dpad) {
            override fun handleOnBackPressed() { SettingsDispatcher(this@SettingsFragment, 5).invoke(this) }
        }.also { requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, it) }
        viewLifecycleOwner.lifecycleScope.launch { observeOnLifecycle() }
    }

    override fun onResume() {
        super.onResume()
        // The summaries read stores other screens write (servers, addons), so they are redrawn on return.
        view?.post(DelayedCallback(this, 0))
    }

    /**
     * Does nothing without a view. Otherwise it rebinds every category, which reruns each summary,
     * and then redraws the rows from the current state.
     */
    fun refresh() {
        if (view == null) return
        categoryAdapter.notifyDataSetChanged()
        render(viewModel.settings.value)
    }

    /** Draws the rows of the selected category from [state]. */
    fun render(state: SettingsUiState) {
        if (view == null) return
        // The row list is rebuilt as a whole, so every lambda captures the state passed in here.
        rowsAdapter.rows = rowsOf(state.selectedCategory, state)
        rowsAdapter.notifyDataSetChanged()
    }

    private fun action(which: Int): () -> Unit = { SettingsAction(this, which).invoke() }
    /**
     * The dialog gets s as of this render; a change made since then shows only after the next
     * render.
     */
    private fun dialog(state: SettingsUiState, kind: Int): () -> Unit = SettingsDialogAction(this, state, kind)
    private fun switch(selector: Int): (Boolean) -> Unit = { SettingsDispatcher(this, selector).invoke(it) }

    /**
     * SettingsAction 0 supplies the controller, and its result is cast; each call builds a new
     * SettingsAction.
     */
    private fun pin(): ParentalPinController = SettingsAction(this, 0).invoke() as ParentalPinController

    /**
     * Labels come from the SettingsOptions lists by index, so each index helper must return a
     * position inside its list.
     */
    private fun rowsOf(category: LoadJob, s: SettingsUiState): List<Row> {
        val o = SettingsOptions
        return when (category) {
            LoadJob.ACCOUNT -> listOf(
                Row(R.string.c_preferred_audio_language, o.audioLanguageLabels[o.audioLanguageIndex(s.preferredAudioLang)], onClick = dialog(s, 4)),
                Row(R.string.c_secondary_audio_language, o.secondaryAudioLanguageLabels[o.secondaryAudioLanguageIndex(s.preferredAudioLang2)], onClick = dialog(s, 5)),
            )
            LoadJob.APPEARANCE -> listOf(
                Row(R.string.s_resume_last_live, checked = s.resumeLastLive, onToggle = switch(1)),
                Row(R.string.c_live_tv_layout, o.liveTvLayoutLabels[o.liveTvLayoutIndex(s.liveTvStyle)], onClick = dialog(s, 7)),
                Row(R.string.c_tv_guide_timeline_zoom, o.timelineZoomLabels[o.timelineZoomIndex(s.epgTimelineZoom)], onClick = dialog(s, 1)),
                Row(R.string.c_tv_guide_row_density, o.rowDensityLabels[o.rowDensityIndex(s.epgRowDensity)], onClick = dialog(s, 2)),
                Row(R.string.s_epg_genre_tint, checked = s.epgGenreTint, onToggle = switch(2)),
                // The home's rows: which movie, series and live categories it shows.
                Row(R.string.s_movie_rows, onClick = action(8)),
                Row(R.string.s_series_rows, onClick = action(9)),
                Row(R.string.s_live_tv_rows, onClick = action(10)),
            )
            LoadJob.ADDONS -> listOf(
                Row(R.string.s_stremio_addons, getString(R.string.f_stremio_addons_count, s.stremioAddonUrls.size), onClick = dialog(s, 0)),
            )
            // listOfNotNull drops the three PIN rows while parental control is off. isEnabled is
            // read when the rows are built, so those rows appear or disappear only after the next
            // render. With a server but no username, the server value starts with " · ".
            LoadJob.ACCOUNT_HUB -> listOfNotNull(
                Row(R.string.s_server, s.accountServer?.let { "${s.accountUsername.orEmpty()} · $it" }),
                Row(R.string.s_your_servers, onClick = action(4)),
                Row(R.string.s_manage_on_your_phone, onClick = action(5)),
                Row(R.string.s_parental_pin, checked = parental.isEnabled(), onToggle = { pin().toggle(it) }),
                if (parental.isEnabled()) Row(R.string.s_pin_change, onClick = { PinFlowAction(pin(), 1).invoke() }) else null,
                if (parental.isEnabled()) Row(R.string.s_pin_unlock, onClick = { PinFlowAction(pin(), 2).invoke() }) else null,
                if (parental.isEnabled()) Row(R.string.s_pin_lock, onClick = { PinFlowAction(pin(), 3).invoke() }) else null,
                Row(R.string.s_sign_out, onClick = action(6)),
            )
            // Actions 8, 9 and 10 repeat the APPEARANCE rows, so both categories run the same
            // three actions.
            LoadJob.TMDB -> listOf(
                Row(R.string.c_app_layout, o.layoutLabels[o.layoutIndex(s.uiMode)], onClick = dialog(s, 6)),
                Row(R.string.c_app_language, o.options[o.indexOf(currentLanguageCode())], onClick = action(7)),
                Row(R.string.s_movie_rows, onClick = action(8)),
                Row(R.string.s_series_rows, onClick = action(9)),
                Row(R.string.s_live_tv_rows, onClick = action(10)),
            )
            LoadJob.ABOUT -> listOf(
                Row(R.string.s_version, getString(R.string.s_version_name)),
                Row(R.string.s_check_for_updates, onClick = action(2)),
                Row(R.string.s_diagnostics, checked = s.isDiagnosticsEnabled, onToggle = switch(6)),
                Row(R.string.s_clear_cache, onClick = action(12)),
            )
            // statusText is read as the rows are built, so a new status shows after the next
            // render. An interval not found in syncIntervalValues makes indexOf return -1, and
            // label 1 is shown instead.
            LoadJob.PLAYBACK -> listOf(
                Row(R.string.s_refresh_iptv_data, actions.statusText, onClick = action(1)),
                Row(R.string.s_sync_epg_now, onClick = action(3)),
                Row(R.string.s_epg_auto_sync, checked = s.isEpgAutoSyncEnabled, onToggle = switch(3)),
                Row(R.string.c_select_epg_sync_interval, o.syncIntervalLabels[o.syncIntervalValues.indexOf(s.epgSyncIntervalHours).takeIf { it != -1 } ?: 1], onClick = dialog(s, 3)),
                Row(R.string.s_software_audio, checked = s.isSoftwareAudioEnabled, onToggle = switch(4)),
            )
        }
    }

    /** A row of the panel: a button ([onClick]), a switch ([checked], [onToggle]) or a plain line. */
    class Row(
        val titleRes: Int,
        val value: String? = null,
        val checked: Boolean? = null,
        val onToggle: ((Boolean) -> Unit)? = null,
        val onClick: (() -> Unit)? = null,
    )

    private inner class RowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var rows: List<Row> = emptyList()
        override fun getItemCount() = rows.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_settings_row, parent, false)
        ) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.settings_row_title).setText(row.titleRes)
            view.findViewById<TextView>(R.id.settings_row_value).apply {
                text = row.value
                // Hidden for a null or empty value, so a plain title row shows no value line.
                visibility = if (row.value.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            val toggle = view.findViewById<CompoundButton>(R.id.settings_row_switch)
            toggle.visibility = if (row.checked == null) View.GONE else View.VISIBLE
            // A row without a switch gets isChecked false while the switch stays hidden, so a
            // recycled view does not keep an old checked state.
            toggle.isChecked = row.checked == true
            // The click lands on the whole row, and onToggle wins over onClick. A switch row gets
            // the opposite of what the switch shows, so a switch shown on receives false. The
            // switch itself changes only at the next render.
            view.setOnClickListener {
                when {
                    row.onToggle != null -> row.onToggle.invoke(!toggle.isChecked)
                    row.onClick != null -> row.onClick.invoke()
                }
            }
        }
    }

    /** The categories with their summaries ([SettingsDispatcher] 0); the [selected] one is marked. */
    inner class CategoryAdapter(val categories: List<LoadJob>, var selected: LoadJob) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * index is the position in categories, which follows the enum order because the list is
         * LoadJob.entries.
         */
        fun refreshItem(index: Int) = notifyItemChanged(index)
        override fun getItemCount() = categories.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_settings_row, parent, false)
        ) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = categories[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.settings_row_title).setText(titleOf(category))
            // Computed on every bind, so the full rebind in refresh picks up summaries that
            // changed while the screen was away; a null summary hides the value line.
            val summary = SettingsDispatcher(this@SettingsFragment, 0).invoke(category) as String?
            view.findViewById<TextView>(R.id.settings_row_value).apply {
                text = summary
                visibility = if (summary == null) View.GONE else View.VISIBLE
            }
            view.findViewById<View>(R.id.settings_row_switch).visibility = View.GONE
            view.isSelected = category == selected
            view.setOnClickListener { SettingsDispatcher(this@SettingsFragment, 7).invoke(category) }
        }
    }

    /**
     * Titles come from this map, not from the constant names: ACCOUNT shows s_cat_audio, TMDB
     * shows s_cat_home and PLAYBACK shows s_cat_data. The when has no else, so any new constant
     * must be added here before the code compiles.
     */
    private fun titleOf(category: LoadJob): Int = when (category) {
        LoadJob.ACCOUNT -> R.string.s_cat_audio
        LoadJob.APPEARANCE -> R.string.s_cat_live_tv
        LoadJob.ADDONS -> R.string.s_cat_addons
        LoadJob.ACCOUNT_HUB -> R.string.s_cat_account
        LoadJob.TMDB -> R.string.s_cat_home
        LoadJob.ABOUT -> R.string.s_cat_about
        LoadJob.PLAYBACK -> R.string.s_cat_data
    }

    /**
     * The language code is reachable without a fragment; a tag such as pt-BR is cut at its first
     * hyphen to pt.
     */
    companion object {
        /** The app language chosen in settings ("" follows the device). */
        @JvmStatic
        fun currentLanguageCode(): String = AppCompatDelegate.getApplicationLocales().toLanguageTags().substringBefore('-')
    }
}
