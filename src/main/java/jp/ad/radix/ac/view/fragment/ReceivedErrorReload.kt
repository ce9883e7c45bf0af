/*
 * After a web load error, and only when no load is running, clears the web cache and reloads
 * getUrl(). With a null or empty URL, it shows an error dialog whose callback calls
 * logoutAction(true).
 */
package jp.ad.radix.ac.view.fragment

import android.text.TextUtils

import jp.ad.radix.ac.R

/**
 * ReceivedError後リロード
 */
class ReceivedErrorReload(private val vc: WebMainVC) : () -> Unit {
    override fun invoke() {
        if (!vc.mIsLoadingFlg) {
            vc.mWebView.clearCache()
            val url = vc.getUrl()
            if (url != null && !TextUtils.isEmpty(url)) {
                vc.mWebView.loadUrl(url)
            } else {
                // ロードするurlがない場合は強制ログアウト
                vc.showMessageErrorDialog(R.string.error_message_web_load_to_logout) { vc.logoutAction(true) }
            }
        }
    }
}
