/*
 * Wraps an Android WebView behind WebViewProtocol. The constructor configures the view and
 * forwards page events to one optional WebViewListener. The WebViewClient and WebChromeClient set
 * in init share mIsLoadError with onResume(url): onPageStarted clears it, the first error sets it
 * and suppresses that load's onPageFinished callback, and onResume(url) reloads while it is set.
 * SSL errors open a confirmation dialog, and pairs accepted there are remembered in
 * mAcceptedSslErrors for the life of the instance.
 */
package jp.ad.radix.ac.view.custom.WebView

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil

/** 標準WebView */

@SuppressLint("StaticFieldLeak")
class OrgWebView constructor(activity: Activity, view: View?) : WebViewProtocol {
    companion object {
        val TAG = OrgWebView::class.java.simpleName
    }

    /**
     * Used only for the application context in clearCache's pre-API-21 branch; init assigns it
     * from a non-null activity.
     */
    private val mActivity : Activity?

    private lateinit var mWebView: WebView
    /**
     * Holds one listener for page events; callbacks fired while it is null are dropped.
     */
    private var mListener: WebViewListener? = null
    /**
     * Set once the current load has reported an error; onPageStarted resets it, and onPageFinished
     * and onResume(url) read it.
     */
    private var mIsLoadError: Boolean = false
    /**
     * Holds keys built by sslErrorKey for host and certificate pairs the user chose to continue
     * with; a later SSL error with the same key proceeds without a dialog.
     */
    private val mAcceptedSslErrors = mutableSetOf<String>()

    init {
        mActivity = activity

        // A supplied view must be a WebView or the cast throws ClassCastException; a null view
        // creates a new WebView that is not attached to any layout here.
        mWebView = if (view != null) { view as WebView } else { WebView(activity) }
        // JavaScript有効
        val settings = mWebView.settings
        settings.javaScriptEnabled = true
        // HTML5の「Web Storage」の保存を許可するか否か
        settings.domStorageEnabled = true
        // データベースストレージAPIを使用するか否か
        settings.databaseEnabled = true

        // ズームや縮小機能を無効にする
        settings.builtInZoomControls = false
        // 地理位置情報サービスを使用する場合、HTML5 Geolocation APIを有効にする
        settings.setGeolocationEnabled(true)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // スクロールバーのオーバレイ
            mWebView.setVerticalScrollbarOverlay(true)
        }

        // Only API 21 and 23 switch to software rendering; other versions keep the default layer
        // type.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // ソフトウェアレイヤーで描画する
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Clearing the flag here makes each navigation start error-free, so an earlier
                // failure does not hide this page's onPageFinished.
                mIsLoadError = false
                mListener?.onPageStarted(url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A failed load still ends with onPageFinished; returning here keeps the listener
                // from getting both an error and a finish for the same load.
                if (mIsLoadError) {
                    return
                }
                mListener?.onPageFinished(url)
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Sub-resource failures are ignored, and only the first main-frame error per load
                // is reported; request is asserted non-null.
                if (request!!.isForMainFrame && !mIsLoadError) {
                    mIsLoadError = true
                    // Below API 23 the errorCode falls back to 0, and below API 21 the URL falls
                    // back to an empty string.
                    val errorCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) error!!.errorCode else 0
                    val failingUrl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) request.url.toString() else ""
                    mListener?.onReceivedError(errorCode, failingUrl)
                }
            }

            @SuppressWarnings("deprecation")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // This legacy callback has no main-frame filter, so the first error of any kind
                // marks the load as failed.
                if (mIsLoadError) {
                    return
                }
                mIsLoadError = true
                mListener?.onReceivedError(errorCode, failingUrl)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

                // The error is asserted non-null; because the key combines host and certificate,
                // accepting one certificate does not cover another on the same host.
                val sslKey = sslErrorKey(error!!)
                if (!mAcceptedSslErrors.contains(sslKey)) {
                    val builder = AlertDialog.Builder(mWebView.context)
                    // Maps the primary error to a message, for example SSL_EXPIRED to the
                    // expired-certificate text, then appends the question asking whether to
                    // continue.
                    val message  = when(error.primaryError) {
                        SslError.SSL_NOTYETVALID -> "証明書はまだ有効ではありません。"
                        SslError.SSL_EXPIRED -> "証明書の有効期限が切れています。"
                        SslError.SSL_IDMISMATCH -> "証明書のホスト名の不一致。"
                        SslError.SSL_UNTRUSTED -> "認証局は信頼されていません。"
                        else -> "SSL証明書エラー。"
                    } + "\n 続行しますか？"
                    builder.setTitle("SSL証明書エラー")
                    builder.setMessage(message)
                    builder.setPositiveButton("continue") { dialog, id ->
                        // SSLエラーを無視して処理を進める
                        handler!!.proceed()
                        // Recording the key means the next error for this host and certificate
                        // skips the dialog.
                        mAcceptedSslErrors.add(sslKey)
                        super.onReceivedSslError(view, handler, error)
                    }
                    builder.setNegativeButton("cancel") { dialog, id ->
                        handler!!.cancel()
                        // After cancelling, the fixed text "common|logout" reaches the listener
                        // through onJsAlert, the same path a page alert takes.
                        mListener?.onJsAlert("common|logout")
                        super.onReceivedSslError(view, handler, error)
                    }
                    // 表示
                    val dialog = builder.create()
                    dialog.show()
                }else{
                    // The pair was accepted earlier, so the load proceeds directly.
                    handler!!.proceed()
                    super.onReceivedSslError(view, handler, error)
                }
            }
        };

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                // 位置情報はグループウェアとファイルボックスのページにだけ渡す
                val host = Uri.parse(origin ?: "").host
                callback!!.invoke(origin, host != null && (host == Uri.parse(PrefSystemUtil.load(PrefSystemUtil.SysConst.CURRENT_SERVER)).host ||
                        host == PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_DDNS)), false)
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // Each alert goes to the listener if one is set and is confirmed at once, so the
                // script continues; returning true suppresses the default dialog.
                mListener?.onJsAlert(message ?: "")
                if (result != null) result.confirm()
                return true
            }
        };
    }
    private fun sslErrorKey(error: SslError): String {
        val host = Uri.parse(error.url ?: "").host ?: ""
        return host + "|" + error.certificate.toString()
    }

    // ■ override

    override fun onResume(url: String) {
        // Loads url only when nothing has been loaded yet; otherwise the current page is kept and
        // url is ignored.
        if (mWebView.url == null) {
            mWebView.loadUrl(url)
        }
        // Retries the current page after a failed load; the resulting onPageStarted clears
        // mIsLoadError, this method does not.
        if (mWebView.url != null && mIsLoadError) {
            mWebView.reload()
        }
        mWebView.onResume()
    }

    override fun onResume() {
        mWebView.onResume()
    }

    override fun onPause() {
        mWebView.onPause()
    }

    override fun onDestroy() {
        mWebView.destroy()
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) mWebView.restoreState(savedInstanceState)
    }

    override fun saveState(outState: Bundle) {
        mWebView.saveState(outState)
    }

    override fun loadUrl(url: String) {
        mWebView.loadUrl(url)
    }

    override fun getUrl(): String {
        return mWebView.url ?: ""
    }

    @SuppressLint("NewApi")
    override fun evaluateJavascript(js: String) {
        // Below API 21 the script runs through a javascript: URL; neither path returns a result.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // JSを呼び出す
            mWebView.evaluateJavascript(js, null)
        }else{
            // JSを呼び出す
            mWebView.loadUrl("javascript:$js")
        }
    }

    override fun canGoBack(): Boolean {
        return mWebView.canGoBack()
    }

    override fun goBack() {
        return mWebView.goBack()
    }

    override fun clearHistory() {
        return mWebView.clearHistory()
    }

    /**
     * Clears the cache including disk files, then clears all cookies through the process-wide
     * CookieManager, which affects other WebViews too.
     */
    override fun clearCache() {
        mWebView.clearCache(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            // Before API 21, cookie removal is wrapped in a CookieSyncManager sync; mActivity is
            // asserted non-null.
            val cm = CookieSyncManager.createInstance(mActivity!!.applicationContext)
            cm.startSync()
            CookieManager.getInstance().removeAllCookie()
            CookieManager.getInstance().removeSessionCookie()
            cm.stopSync()
            cm.sync()
        }
    }

    override fun setListener(listener: WebViewListener) {
        // A listener that is already set is kept, and a new one takes effect only after
        // removeListener.
        if (mListener == null) {
            mListener = listener
        }
    }

    override fun removeListener() {
        mListener = null
    }
}
