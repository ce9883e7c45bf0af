/*
 * Declares the operations both WebView wrappers implement: lifecycle forwarding, state saving,
 * navigation, script calls, cache and history clearing, and a single listener.
 */
package jp.ad.radix.ac.view.custom.WebView

import android.os.Bundle

/**
 * Lifecycle
 */
interface WebViewProtocol {
    fun onResume(url: String)
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun restoreState(savedInstanceState: Bundle?)
    fun saveState(outState: Bundle)

    fun loadUrl(url: String)
    fun getUrl() : String
    fun evaluateJavascript(js: String)
    fun canGoBack(): Boolean
    fun goBack()

    fun clearHistory()
    fun clearCache()

    fun setListener(listener: WebViewListener)
    fun removeListener()
}
