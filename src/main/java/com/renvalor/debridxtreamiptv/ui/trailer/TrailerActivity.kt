package com.renvalor.debridxtreamiptv.ui.trailer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.trailer.TrailerChromeClient
import app.trailer.TrailerJsCallback
import app.trailer.TrailerLoadRunnable
import app.trailer.TrailerStepRunnable
import app.trailer.TrailerTimeoutRunnable
import app.trailer.YoutubeHomeCheckCallback
import app.trailer.YoutubeUrls
import com.debridxtream.tv.R

/**
 * Plays a YouTube trailer in a WebView (no YouTube library). The trailer comes as a video id or
 * any YouTube link in "extra_trailer_value"; the pages of [candidateUrls] are tried in turn, each
 * given 10 s to start playing, and a page that shows YouTube's embed error or lands on the home
 * page moves on to the next one.
 */
class TrailerActivity : AppCompatActivity() {

    lateinit var webView: WebView
    lateinit var loading: View
    lateinit var overlayMessage: TextView
    lateinit var fullscreenContainer: FrameLayout
    var customView: View? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /** Bumped by each page load; a timeout of an older load sees another value and does nothing. */
    var loadCount = 0
    var playbackStarted = false
    /** Playback is asked for before the page has finished: the finished page starts it. */
    var startPending = false
    var stopped = false
    var timeoutRunnable: Runnable? = null

    private lateinit var videoId: String
    private var urls: List<String> = emptyList()
    private var urlIndex = 0
    private lateinit var chromeClient: TrailerChromeClient

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trailer)
        webView = findViewById(R.id.trailer_web_view)
        loading = findViewById(R.id.trailer_loading)
        overlayMessage = findViewById(R.id.trailer_overlay_message)
        fullscreenContainer = findViewById(R.id.trailer_fullscreen_container)

        val trailer = YoutubeUrls.parseTrailer(intent.getStringExtra(EXTRA_TRAILER_VALUE))
        if (trailer == null) {
            finish()
            return
        }
        videoId = trailer.youtubeId
        urls = candidateUrls(videoId)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.addJavascriptInterface(PlaybackBridge(), "TrailerBridge")
        chromeClient = TrailerChromeClient(webView, this)
        webView.webChromeClient = chromeClient
        webView.webViewClient = PageClient()
        startPending = true
        loadTrailer(urls[urlIndex])
    }

    /** Loads [url] on the WebView's queue (the load itself is TrailerLoadRunnable op 0). */
    fun loadTrailer(url: String) {
        webView.post(TrailerLoadRunnable(this, url, 0))
    }

    /** The next candidate page, or the "can't be played" message once every page failed. */
    fun fallbackToNextUrl() {
        if (stopped || playbackStarted) return
        cancelTimeout()
        urlIndex++
        if (urlIndex >= urls.size) {
            loading.visibility = View.GONE
            showOverlayMessage(getString(R.string.trailer_player_unavailable))
            return
        }
        webView.post(TrailerLoadRunnable(this, urls[urlIndex], 1))
    }

    fun cancelTimeout() {
        timeoutRunnable?.let { webView.removeCallbacks(it) }
        timeoutRunnable = null
    }

    /** Starts the page's video, then checks after a moment whether it plays (TrailerStepRunnable 5). */
    fun startPlayback() {
        overlayMessage.visibility = View.GONE
        webView.evaluateJavascript(PLAY_SCRIPT, null)
        webView.postDelayed(TrailerStepRunnable(this, 5), PLAY_CHECK_DELAY_MS)
    }

    fun showVideo() {
        loading.visibility = View.GONE
        overlayMessage.visibility = View.GONE
        webView.visibility = View.VISIBLE
        webView.post(TrailerStepRunnable(this, 0))
    }

    fun showOverlayMessage(message: String) {
        overlayMessage.text = message
        overlayMessage.visibility = View.VISIBLE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val ok = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
        if (ok && overlayMessage.visibility == View.VISIBLE && urlIndex < urls.size) {
            startPlayback()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && customView != null) {
            chromeClient.onHideCustomView()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized) webView.post(TrailerStepRunnable(this, 2))
    }

    override fun onDestroy() {
        stopped = true
        if (::webView.isInitialized) {
            cancelTimeout()
            webView.destroy()
        }
        super.onDestroy()
    }

    /**
     * A finished page: the loading view goes (and a pending start runs), the page is checked for
     * YouTube's home page and for its embed-error text, and its video element reports to the bridge.
     */
    private inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            if (stopped) return
            view.post(TrailerStepRunnable(this@TrailerActivity, 7))
            view.evaluateJavascript("location.href", YoutubeHomeCheckCallback(videoId, this@TrailerActivity))
            view.evaluateJavascript(PAGE_TEXT_SCRIPT, TrailerJsCallback(this@TrailerActivity, 2))
            view.evaluateJavascript(BRIDGE_SCRIPT, null)
        }
    }

    /** The page's video reports here (from the page's thread): playing (state 1) and errors. */
    private inner class PlaybackBridge {
        @JavascriptInterface
        fun onState(state: Int) {
            webView.post(TrailerTimeoutRunnable(state, this@TrailerActivity, 1))
        }

        @JavascriptInterface
        fun onError(code: Int) {
            webView.post(TrailerTimeoutRunnable(code, this@TrailerActivity, 2))
        }
    }

    companion object {
        const val EXTRA_TRAILER_VALUE = "extra_trailer_value"
        private const val PLAY_CHECK_DELAY_MS = 1500L
        private const val PLAY_SCRIPT =
            "(function(){try{var v=document.querySelector('video');if(v){v.play();}}catch(e){}})();"
        private const val PAGE_TEXT_SCRIPT =
            "(function(){try{return document.body?document.body.innerText:'';}catch(e){return '';}})();"
        private const val BRIDGE_SCRIPT = "(function(){try{var v=document.querySelector('video');" +
            "if(!v||v.__trailerBridge)return;v.__trailerBridge=true;" +
            "v.addEventListener('playing',function(){TrailerBridge.onState(1);});" +
            "v.addEventListener('error',function(){TrailerBridge.onError(v.error?v.error.code:0);});}catch(e){}})();"

        fun createIntent(context: Context, trailer: String): Intent =
            Intent(context, TrailerActivity::class.java).putExtra(EXTRA_TRAILER_VALUE, trailer)

        /** The pages tried in turn: the embed player, the mobile watch page, the TV watch page. */
        fun candidateUrls(videoId: String): List<String> = listOf(
            "https://www.youtube.com/embed/$videoId?autoplay=1&playsinline=1",
            "https://m.youtube.com/watch?v=$videoId",
            "https://www.youtube.com/tv#/watch?v=$videoId",
        )
    }
}
