package jp.ad.radix.ac.view.custom.WebView

import java.util.EventListener

interface WebViewListener : EventListener {
    /**
     * ページ読み込み開始時
     * @param url String
     */
     fun onPageStarted(url: String?)

    /**
     * ページ読み込み完了時
     * @param url String
     */
     fun onPageFinished(url: String?)
    /**
     * ページ読み込み処理中にエラー発生
     * @param errorCode Int
     * @param url String?
     */
     fun onReceivedError(errorCode: Int, url: String?)

    /**
     * JavaScriptのalert受信時
     * @param message String
     * @return Boolean
     */
     fun onJsAlert(message: String): Boolean
}
