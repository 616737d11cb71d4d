/*
 * Chrome client for the trailer screen that keeps every navigation in one WebView and drives the
 * activity's loading indicator and fullscreen container. onShowCustomView and onHideCustomView
 * share state through activity.customView and activity.customViewCallback: the first stores a view
 * only when none is held, and the second clears both and shows the WebView again.
 */
package app.trailer

import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity

class TrailerChromeClient(
    val webView: WebView,
    val activity: TrailerActivity
) : WebChromeClient() {
        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            // A request to open a new window is served by this same WebView by handing it to the
            // transport and sending the message back. Without a transport the request is refused
            // by returning false.
            val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
            transport.webView = webView
            resultMsg?.sendToTarget()
            return true
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Example: progress 94 keeps the indicator visible, while 95 or 100 hides it.
            activity.loading.visibility = if (newProgress < 95) View.VISIBLE else View.GONE
        }

        override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
            if (view == null) return
            // A second custom view arriving while one is shown is rejected through its own
            // callback, and the first stays in place.
            if (activity.customView != null) {
                callback?.onCustomViewHidden()
                return
            }
            activity.customView = view
            activity.customViewCallback = callback
            activity.fullscreenContainer.addView(
                view,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            activity.fullscreenContainer.visibility = View.VISIBLE
            webView.visibility = View.GONE
        }

        override fun onHideCustomView() {
            // With no custom view held the method returns at once, so a second call in a row does
            // nothing.
            val view = activity.customView ?: return
            activity.fullscreenContainer.removeView(view)
            activity.customView = null
            activity.fullscreenContainer.visibility = View.GONE
            webView.visibility = View.VISIBLE
            // The callback is told only after the views are swapped back, then dropped so it is
            // not told twice.
            activity.customViewCallback?.onCustomViewHidden()
            activity.customViewCallback = null
        }
    }
