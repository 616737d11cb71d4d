package app.settings

import app.async.CategoryLoadTask
import app.search.HeadersReader
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.dispatch2.SwitchDispatch
import app.flow2.MultiClickListener
import app.series.ActionHandler
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import d9.OptionsBottomSheet
import ec.ThemeUtils
import ed.DeviceMatcher
import io.body.Headers
import io.body.HttpUrl
import io.body.Protocol
import io.body.Response
import threads.closeQuietly
import threads.headersContentLength
import h.AlertDialog
import im.RealConnection
import java.io.EOFException
import java.io.IOException
import java.net.Proxy
import java.net.Socket
import jm.ExchangeCodec
import jm.promisesBody
import km.ChunkedSink
import km.ChunkedSource
import km.FixedLengthSource
import km.KnownLengthSink
import km.UnknownLengthSource
import kotlinx.coroutines.launch
import qa.RequestRecord
import repository.ServerDataReset
import repository.XtreamRepository
import sm.BufferedSink
import sm.BufferedSource
import sm.Sink
import sm.Source

/**
 * Shared holder whose fields take a different role for each [variant]:
 * 0 settings actions, 1 metadata kind and version, 2 HTTP/1.1 exchange codec,
 * 3 installation entry builder, 4 resolver arguments.
 */
class SettingsSource : ExchangeCodec {
    /**
     * Fixed at construction. Every cast elsewhere assumes the fields were filled by the
     * constructor for this variant.
     */
    @JvmField val variant: Int
    @JvmField var host: Any? = null
    @JvmField var viewModel: Any? = null
    @JvmField var repo: Any? = null
    @JvmField var sink: Any? = null
    @JvmField var extra: Any? = null
    /**
     * Its meaning depends on the variant: exchange state for the codec, registration status for
     * the builder, default port for the resolver arguments, extraInt for metadata.
     */
    @JvmField var state: Int = 0
    @JvmField var job: Any? = null

    /**
     * Builder form: callers fill the fields before calling build().
     */
    constructor() {
        variant = 3
    }

    constructor(
        kind: jk.a_2,
        version: ok.f_2?,
        data: Array<String>?,
        secondaryData: Array<String>?,
        tertiaryData: Array<String>?,
        extraString: String?,
        extraInt: Int,
    ) {
        variant = 1
        host = kind
        viewModel = version
        repo = data
        sink = secondaryData
        job = tertiaryData
        extra = extraString
        state = extraInt
    }

    constructor(fragment: SettingsFragment, viewModel: AppState, repository: XtreamRepository, serverDataReset: ServerDataReset) {
        variant = 0
        host = fragment
        this.viewModel = viewModel
        repo = repository
        sink = serverDataReset
    }

    constructor(client: em.c0_2?, connection: RealConnection, source: sm.s_2, sink: sm.r_2) {
        variant = 2
        host = client
        viewModel = connection
        repo = source
        this.sink = sink
        // The headers reader wraps the same source and tracks the remaining header byte limit.
        extra = HeadersReader(source)
    }

    constructor(
        defaultPort: Int?,
        proxyDetector: yh.d1_2,
        syncContext: yh.m1_2,
        serviceConfigParser: ai.v4_2,
        scheduledExecutorService: ai.v2,
        channelLogger: ai.o_2,
        executor: ai.n2_2,
    ) {
        variant = 4
        // Throws NullPointerException when defaultPort is null.
        state = defaultPort!!
        q5.v_2.o(proxyDetector, "proxyDetector not set")
        host = proxyDetector
        viewModel = syncContext
        repo = serviceConfigParser
        sink = scheduledExecutorService
        extra = channelLogger
        job = executor
    }

    /**
     * Returns 0 when the response has no body and -1 for chunked bodies. Otherwise returns the
     * header-declared length.
     */
    override fun reportedContentLength(response: Response): Long {
        if (!response.promisesBody()) return 0L
        if ("chunked".equals(response.header("Transfer-Encoding"), ignoreCase = true)) return -1L
        return response.headersContentLength()
    }

    override fun b() {
        (sink as BufferedSink).flush()
    }

    /**
     * Chunked encoding is checked first, so a Content-Length header is ignored when chunked is
     * set. Both paths require state 1 (headers written) and move to 2.
     */
    override fun createRequestBody(request: RequestRecord, contentLength: Long): Sink {
        if ("chunked".equals((request.headers as Headers)["Transfer-Encoding"], ignoreCase = true)) {
            check(state == 1) { "state: $state" }
            state = 2
            return ChunkedSink(this)
        }
        if (contentLength == -1L) {
            throw IllegalStateException("Cannot stream a request body without chunked encoding or a known content length!")
        }
        check(state == 1) { "state: $state" }
        state = 2
        return KnownLengthSink(this)
    }

    override fun cancel() {
        // Closing the raw socket aborts any blocking read or write on this exchange.
        val socket: Socket? = (viewModel as RealConnection).rawSocket
        socket?.closeQuietly()
    }

    /**
     * Even a bodiless response goes through the fixed-length path, so state still moves from 4 to
     * 5.
     */
    override fun openResponseBodySource(response: Response): Source {
        if (!response.promisesBody()) return newFixedLengthSource(0L)
        if ("chunked".equals(response.header("Transfer-Encoding"), ignoreCase = true)) {
            val url = response.request.url as HttpUrl
            check(state == 4) { "state: $state" }
            state = 5
            return ChunkedSource(this, url)
        }
        val contentLength = response.headersContentLength()
        if (contentLength != -1L) return newFixedLengthSource(contentLength)
        // With no length and no chunking, the body ends only when the connection closes. The
        // connection therefore takes no further exchanges.
        check(state == 4) { "state: $state" }
        state = 5
        (viewModel as RealConnection).noNewExchanges()
        return UnknownLengthSource(this)
    }

    override fun writeRequestHeaders(request: RequestRecord) {
        val proxyType = (viewModel as RealConnection).route().proxy.type()
        val requestLine = buildString {
            append(request.method as String)
            append(' ')
            val url = request.url as HttpUrl
            if (!url.isHttps && proxyType == Proxy.Type.HTTP) {
                append(url)
            } else {
                val path = url.encodedPath
                val query = url.encodedQuery
                append(if (query != null) "$path?$query" else path)
            }
            append(" HTTP/1.1")
        }
        writeRequest(request.headers as Headers, requestLine)
    }

    override fun readResponseHeaders(expectContinue: Boolean): Response.Builder? {
        val headersReader = extra as HeadersReader
        // Valid after the request headers or body, or after an interim 1xx response (state 3).
        check(state == 1 || state == 2 || state == 3) { "state: $state" }
        try {
            val statusText = (headersReader.source as BufferedSource).readUtf8LineStrict(headersReader.headerLimit)
            // Each line's length is subtracted from the remaining limit, so the whole header block
            // shares one budget.
            headersReader.headerLimit -= statusText.length.toLong()
            val statusLine = m8.f_2.I(statusText)
            val code = statusLine.code
            val responseBuilder = Response.Builder()
                .protocol(statusLine.selection as Protocol)
                .code(code)
                .message(statusLine.message as String)
            val headers = em.s_2(0, false)
            while (true) {
                val line = (headersReader.source as BufferedSource).readUtf8LineStrict(headersReader.headerLimit)
                headersReader.headerLimit -= line.length.toLong()
                // An empty line ends the header block.
                if (line.isEmpty()) {
                    responseBuilder.headers(headers.g())
                    // Returns null with state unchanged so the caller can send the body after a
                    // 100 Continue.
                    if (expectContinue && code == 100) {
                        return null
                    }
                    if (code == 100) {
                        state = 3
                        return responseBuilder
                    }
                    // Informational codes go to state 3 so another header read follows. Code 101
                    // is outside this range and is treated as final (state 4).
                    if (code in 102 until 200) {
                        state = 3
                        return responseBuilder
                    }
                    state = 4
                    return responseBuilder
                }
                headers.c(line)
            }
        } catch (e: EOFException) {
            val address = (viewModel as RealConnection).route().address.url.redact()
            throw IOException("unexpected end of stream on $address", e)
        }
    }

    override val connection: RealConnection
        get() = viewModel as RealConnection

    override fun h() {
        (sink as BufferedSink).flush()
    }

    /**
     * Names of missing required properties accumulate with a leading space each. E.g. state 0 and
     * repo null give "Missing required properties: registrationStatus expiresInSecs".
     */
    fun build(): rc.a_2 {
        var missing = ""
        if (state == 0)
            missing = " registrationStatus"
        if (repo as Long? == null)
            missing += " expiresInSecs"
        if (sink as Long? == null)
            missing += " tokenCreationEpochInSecs"
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        return rc.a_2(
            extra as String?,
            state,
            host as String?,
            viewModel as String?,
            repo as Long?,
            sink as Long?,
            job as String?
        )
    }

    /**
     * Requires final response headers (state 4) and moves to state 5.
     */
    fun newFixedLengthSource(length: Long): FixedLengthSource {
        check(state == 4) { "state: $state" }
        state = 5
        return FixedLengthSource(this, length)
    }

    fun refreshIptvData() {
        val fragment = host as SettingsFragment
        Toast.makeText(
            fragment.requireContext(),
            fragment.requireContext().getString(R.string.c_refreshing_iptv_data),
            Toast.LENGTH_SHORT
        ).show()
        // The job is kept on the presenter. The refresh is bound to the view lifecycle, so it is
        // cancelled when the view is destroyed.
        job = fragment.viewLifecycleOwner.lifecycleScope.launch(block = RefreshSuspendLambda(this, 0))
    }

    fun loadCategories(type: String) {
        val fragment = host as SettingsFragment
        // requireContext throws when the fragment is not attached, hence the early return.
        if (!fragment.isAdded) return
        val builder = AlertDialog.Builder(fragment.requireContext())
        builder.a(R.string.c_loading_categories)
        val progress: View = ProgressBar(fragment.requireContext())
        progress.setPadding(40, 40, 40, 40)
        // Not cancelable, so the user cannot dismiss it while categories load.
        val loadingDialog: Dialog = builder.setView(progress).setCancelable(false).create()
        loadingDialog.show()
        fragment.viewLifecycleOwner.lifecycleScope.launch(
            block = CategoryLoadTask(this, type, loadingDialog, null, 5)
        )
    }

    /**
     * Requires state 0. Writes the request line, then each header as "name: value" plus CRLF, then
     * a blank line, and moves to state 1.
     */
    fun writeRequest(headers: Headers, requestLine: String) {
        val sink = this.sink as BufferedSink
        check(state == 0) { "state: $state" }
        sink.writeUtf8(requestLine).writeUtf8("\r\n")
        for (i in 0 until headers.size) {
            sink.writeUtf8(headers.name(i)).writeUtf8(": ").writeUtf8(headers.value(i)).writeUtf8("\r\n")
        }
        sink.writeUtf8("\r\n")
        state = 1
    }

    override fun toString(): String = when (variant) {
        1 -> "${host as jk.a_2} version=${viewModel as ok.f_2}"
        4 -> {
            val helper = nm.l_2.P(this)
            helper.i("defaultPort", state.toString())
            helper.e(host as yh.d1_2, "proxyDetector")
            helper.e(viewModel as yh.m1_2, "syncContext")
            helper.e(repo as ai.v4_2, "serviceConfigParser")
            helper.e(sink as ai.v2, "scheduledExecutorService")
            helper.e(extra as ai.o_2, "channelLogger")
            helper.e(job as ai.n2_2, "executor")
            helper.e(null, "overrideAuthority")
            helper.toString()
        }
        else -> super.toString()
    }

    companion object {
        /**
         * Shows the picker for the home rows of [type] ("movie", "series" or live TV),
         * pre-selecting the category ids stored in the settings. Returns false when
         * the device uses D-pad focus or no category has a usable id.
         */
        @JvmStatic
        fun showCategoryPicker(source: SettingsSource, type: String, categories: List<XtreamCategory>): Boolean {
            val fragment = source.host as SettingsFragment
            // D-pad devices do not get this picker, and the method reports false.
            if (fragment.requireContext().resources.getBoolean(R.bool.ui_uses_dpad_focus)) return false

            // Categories with a null or blank id are dropped. A blank name falls back to the id.
            val items = categories.mapNotNull { cat ->
                val id = cat.category_id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                CategoryItem(id, cat.category_name?.takeIf { it.isNotBlank() } ?: id)
            }
            if (items.isEmpty()) return false

            val title = when (type) {
                "movie" -> fragment.requireContext().getString(R.string.s_movie_rows)
                "series" -> fragment.requireContext().getString(R.string.s_series_rows)
                else -> fragment.requireContext().getString(R.string.s_live_tv_rows)
            }
            val prefs = (source.viewModel as AppState).settings.prefs
            // Only "live" reads the live set. Any other unknown type yields an empty set, although
            // its title uses the live-rows label.
            val stored: Set<String> = when (type) {
                "movie" -> prefs.getStringSet("home_movie_categories", emptySet())
                "series" -> prefs.getStringSet("home_series_categories", emptySet())
                "live" -> prefs.getStringSet("home_live_categories", emptySet())
                else -> null
            } ?: emptySet()

            val onDoneCallback = SwitchDispatch(6, source, type)
            val context: Context = fragment.requireContext()
            val themedInflater = LayoutInflater.from(context)
            val uiContext = fragment.requireContext()
            // Only fontScale is set on the override configuration, so the sheet inflates with the
            // current font scale.
            val scale = ThemeUtils.configurationOf(uiContext).fontScale
            val config = Configuration()
            config.fontScale = scale
            val themedContext = uiContext.createConfigurationContext(config)
            val contentView = ThemeUtils.cloneInflater(themedContext, R.style.AppTheme, themedInflater, "cloneInContext(...)")
                .inflate(R.layout.sheet_settings_picker, null)
            val sheet = OptionsBottomSheet(context).apply { setContentView(contentView) }
            contentView.findViewById<TextView>(R.id.settings_pick_title).let { tv ->
                tv.text = title
            }
            val doneButton: View = contentView.findViewById<TextView>(R.id.settings_pick_done)
            doneButton.visibility = View.VISIBLE
            // Edits go to a copy, because the set returned by getStringSet must not be modified.
            val selectedCategoryIds = stored.toMutableSet()
            DeviceMatcher.bindPickerList(contentView, PlaybackState2(
                SetProvider(selectedCategoryIds, 0),
                ActionHandler(1, selectedCategoryIds, contentView)
            ), items, items.size)
            // The done listener receives the same mutable set that the list binder updates.
            doneButton.setOnClickListener(
                MultiClickListener(
                    sheet,
                    onDoneCallback,
                    selectedCategoryIds,
                    3
                )
            )
            sheet.show()
            return true
        }
    }
}
