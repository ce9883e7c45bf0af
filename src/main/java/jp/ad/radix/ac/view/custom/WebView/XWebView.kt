/*
 * Implements WebViewProtocol on a Crosswalk XWalkView supplied by the caller. Its resource client
 * clears mIsLoadError when a load starts, sets it on the first load error, and then suppresses
 * that load's finished callback. onResume(url) reloads after a failure and clears the flag. The UI
 * client cancels each alert and passes its message to the listener. Pause and resume stop and
 * restart the view's timers and hide or show it.
 */
package jp.ad.radix.ac.view.custom.WebView

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import org.xwalk.core.XWalkCookieManager
import org.xwalk.core.XWalkJavascriptResult
import org.xwalk.core.XWalkNavigationHistory
import org.xwalk.core.XWalkResourceClient
import org.xwalk.core.XWalkUIClient
import org.xwalk.core.XWalkView

/** XWalkWebView */

@SuppressLint("StaticFieldLeak")
class XWebView constructor(view: View)  : WebViewProtocol {
    companion object {
        val TAG = XWebView::class.java.simpleName
    }

    private val mWebView: XWalkView
    private var listener: WebViewListener? = null
    private var mIsLoadError = false

    init {
        // The view must already be an XWalkView; anything else throws ClassCastException.
        mWebView = view as XWalkView

        mWebView.setResourceClient(object : XWalkResourceClient(mWebView) {
            override fun onLoadStarted(view: XWalkView?, url: String?) {
                super.onLoadStarted(view, url)
                mIsLoadError = false
                listener?.onPageStarted(url)
            }

            override fun onLoadFinished(view: XWalkView?, url: String?) {
                super.onLoadFinished(view, url)
                // Skipping here keeps a failed load from reporting both an error and a finish.
                if (mIsLoadError) {
                    return
                }
                listener?.onPageFinished(url)
            }

            override fun onReceivedLoadError(view: XWalkView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedLoadError(view, errorCode, description, failingUrl)
                // There is no main-frame filter, so the first error of any resource marks the load
                // as failed.
                if (mIsLoadError) {
                    return
                }
                mIsLoadError = true
                listener?.onReceivedError(errorCode, failingUrl)
            }
        })

        mWebView.setUIClient(object : XWalkUIClient(mWebView){
            override fun onJsAlert(view: XWalkView?, url: String?, message: String?, result: XWalkJavascriptResult?): Boolean {
                // Cancels the alert first; the message is forwarded only when both result and
                // listener exist, and it is asserted non-null.
                result?.cancel()
                if (result != null && listener != null){
                    listener!!.onJsAlert(message!!)
                }
                return true
            }
        })
    }
    // ■ override

    override fun onResume(url: String) {
        // Loads url only if nothing has been loaded yet.
        if (mWebView.url == null) {
            mWebView.load(url, null)
        }
        // The flag is cleared right after the reload starts, so one reload is issued per failure.
        if (mIsLoadError) {
            mWebView.reload(XWalkView.RELOAD_NORMAL)
            mIsLoadError = false
        }
        // Undoes the pauseTimers and onHide calls made in onPause.
        mWebView.resumeTimers()
        mWebView.onShow()
    }

    override fun onResume() {
        mWebView.resumeTimers()
        mWebView.onShow()
    }

    override fun onPause() {
        mWebView.pauseTimers()
        mWebView.onHide()
    }

    override fun onDestroy() {
        mWebView.onDestroy()
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        mWebView.restoreState(savedInstanceState)
    }

    override fun saveState(outState: Bundle) {
        mWebView.saveState(outState)
    }

    override fun loadUrl(url: String) {
        mWebView.load(url, null)
    }

    override fun evaluateJavascript(js: String) {
        mWebView.evaluateJavascript(js, null)
    }

    override fun getUrl(): String {
        return mWebView.url ?: ""
    }

    override fun canGoBack(): Boolean {
        return mWebView.navigationHistory.canGoBack()
    }

    override fun goBack() {
        // Moves exactly one entry back in the navigation history.
        return mWebView.navigationHistory.navigate(XWalkNavigationHistory.Direction.BACKWARD,  1)
    }

    override fun clearHistory() {
        return mWebView.navigationHistory.clear()
    }

    override fun clearCache() {
        mWebView.clearCache(true)
        // Removes cookies through a new XWalkCookieManager, then flushes the store so the removal
        // is persisted.
        val cookieManager = XWalkCookieManager()
        cookieManager.removeAllCookie()
        cookieManager.flushCookieStore()
    }

    override fun setListener(listener: WebViewListener) {
        // Replaces any listener already set, unlike OrgWebView, which keeps the first one.
        this.listener = listener
    }

    override fun removeListener() {
        listener = null
    }
}
