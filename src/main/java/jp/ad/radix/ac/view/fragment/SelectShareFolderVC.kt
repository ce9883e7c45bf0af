/*
 * Hosts a web page for choosing a shared upload folder. It picks OrgWebView or XWebView depending
 * on the SDK level and loads an auto-login URL built from stored settings. The page reports back
 * through JavaScript alerts: onJsAlert parses each message and either closes the screen with the
 * chosen folder, cancels, or switches how the back key behaves. Lifecycle events are forwarded to
 * the web view and to page-side hooks. A loading indicator is shown for ".page" loads and
 * dismissed one second after loading finishes. mWebView is assigned in createLayout, so the
 * lifecycle methods depend on onCreateView having run first.
 */
package jp.ad.radix.ac.view.fragment

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.constant.ConstChildResponse
import jp.ad.radix.ac.model.dto.ScriptParameterDto
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.view.custom.WebView.OrgWebView
import jp.ad.radix.ac.view.custom.WebView.WebViewListener
import jp.ad.radix.ac.view.custom.WebView.WebViewProtocol
import jp.ad.radix.ac.view.custom.WebView.XWebView
import java.net.URLEncoder

/**
 * 共有フォルダ選択画面
 *
 */
class SelectShareFolderVC : BaseFragment(), WebViewListener {

    /**
     * Depends on the arguments Bundle set by newInstance; it throws if arguments is missing.
     */
    override fun toString(): String {
        return StringBuilder(TAG).append("#").append(arguments!!.getString(Const.FRAGMENT_TAG.get()))
            .toString()
    }

    /** WebViewサブクラスインスタンス */
    private lateinit var mWebView: WebViewProtocol
    /** レイアウトビュー */
    protected var mHoldLayoutView: View? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the delayed dismissal runs there.
     */
    private val mHandler = Handler()
    /**
     * True while a delayed dismissal is pending, so that repeated finish callbacks schedule only
     * one.
     */
    private var mIsStopProgressFlg = false
    //-- 履歴破棄OR履歴更新
    private var mIsGoBackValid = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // ログを出力
        DLOG.i("【%s】", TAG)

        // The view is inflated once and reused. The SDK check must match the one in createLayout,
        // which looks up webView or webView2 depending on which layout was chosen.
        if (mHoldLayoutView == null) {
            // OSバージョンが XWALK_WEB_VERSION_LIMIT 未満ならXwalk用のレイアウトを読み込む
            if (Build.VERSION.SDK_INT >= Const.XWALK_WEB_VERSION_LIMIT.get().toInt()) {
                mHoldLayoutView = inflater.inflate(R.layout.fragment_web, container, false)
            } else {
                mHoldLayoutView = inflater.inflate(R.layout.fragment_web2, container, false)
            }
            createLayout()
            binds()
        }
        return mHoldLayoutView
    }

    /**
     * Passes the start URL to the web view, then calls the page's on_appli_resume hook.
     */
    override fun onResume() {
        super.onResume()
        // ログを出力
        DLOG.i("%s [onResume]", TAG)
        // Webの状況
        mWebView.onResume(getUrl())
        // 交流用JS呼出
        mWebView.evaluateJavascript("on_appli_resume()")
    }

    override fun onPause() {
        // ログを出力
        DLOG.i("%s [onPause]", TAG)
        // The web view is paused first and the page's on_appli_pause hook runs afterward.
        mWebView.onPause()
        // 交流用JS呼出
        mWebView.evaluateJavascript("on_appli_pause()")
        super.onPause()
    }

    override fun onDestroy() {
        // ログを出力
        DLOG.i("%s [onDestroy]", TAG)
        // Web
        mWebView.onDestroy()
        super.onDestroy()
    }

    /**
     * Layout調整
     */
    private fun createLayout() {
        // Webviewを生成
        // OSバージョンが XWALK_WEB_VERSION_LIMIT 未満ではXWebViewを使う
        if (Build.VERSION.SDK_INT >= Const.XWALK_WEB_VERSION_LIMIT.get().toInt()) {
            val view = mHoldLayoutView!!.findViewById<View>(R.id.webView)
            mWebView = OrgWebView(activity!!, view)
        } else {
            val view = mHoldLayoutView!!.findViewById<View>(R.id.webView2)
            mWebView = XWebView(view)
        }
        // The listener is attached before the first load so that this fragment receives callbacks
        // from the initial page.
        mWebView.setListener(this)
        // 開始URLを設定
        mWebView.loadUrl(getUrl())
    }

    //-------------------------------------------------------------------------------------------------//
    // Interface Methods
    //-------------------------------------------------------------------------------------------------//
    /**
     * ページ読み込み開始
     */
    override fun onPageStarted(url: String?) {
        // The indicator is shown only when ".page" appears after position 0, as it does in the
        // MobileAutoLogin.page start URL; a null url throws.
        if (url!!.indexOf(".page") > 0) {
            // 進捗ダイアログ
            showIndicator(
                activity, getString(R.string.loading)
            )
        }
    }

    /**
     * ページ読み込み終了
     */
    override fun onPageFinished(url: String?) {
        if (!mIsStopProgressFlg) {
            // When two loads finish within a second, for example after a redirect, the first
            // finish schedules one dismissal 1000 ms later and the second is ignored until the
            // flag is cleared.
            mHandler.postDelayed({
                // 進捗ダイアログを閉じる
                dismissIndicator()
                mIsStopProgressFlg = false
            }, 1000)
            mIsStopProgressFlg = true
        }
    }

    /**
     * Webview通信エラー
     */
    override fun onReceivedError(errorCode: Int, url: String?) {
        // エラーダイアログ
        showMessageErrorDialog(R.string.error_message_network_error)
    }

    /**
     * JavaScriptメッセージ受信処理
     */
    override fun onJsAlert(message: String): Boolean {
        // ログを出力
        DLOG.i("%s [onJsAlert] %s", TAG, message)

        //---------------------------------------------------------
        // メッセージ処理 ここから
        //---------------------------------------------------------
        // message[0]が'|'の場合は何もしない
        if (message.indexOf("|") == 0) {
            // Messages starting with "|" return false, so they are reported to the listener as not
            // handled.
            return false
        }

        // JavaScriptデータ取り出し
        val data = ScriptParameterDto(message)

        // JavaScriptの戻り値をもとに処理を分岐する
        if (data.value1 == "myFolder") {
            // For myFolder, upload returns only value3 under SELECT_SHAREFOLDER and cancel closes
            // with no result; any other action does nothing.
            if (data.value2 == "upload") {
                //-- ファイル選択処理へ（そのまま）
                onBackPressedFragment(1, ConstChildResponse.SELECT_SHAREFOLDER.get(), data.value3)
            } else if (data.value2 == "cancel") {
                onBackPressedFragment()
            }
        } else if (data.value1 == "myFolderOther") {
            // For myFolderOther, the whole parsed object is returned under
            // SELECT_SHAREFOLDER_OTHER instead of one value.
            if (data.value2 == "upload") {
            //-- ファイル選択処理へ（そのまま）
            onBackPressedFragment(
              1, ConstChildResponse.SELECT_SHAREFOLDER_OTHER.get(), data)
            }
        } else if (data.value1 == "common") {
            //-- 画面遷移における履歴配列の挙動を切り替えるflg
            if (data.value2 == "goBack") {
                // Only "1" enables in-page back navigation; any other value switches the back key
                // to clearing history.
                mIsGoBackValid = data.value3 == "1"
            }
        }
        // Every message that reaches this point is reported as handled, including ones that
        // matched no branch.
        return true

        //---------------------------------------------------------
        // メッセージ処理 ここまで
        //---------------------------------------------------------
    }

    /**
     * URLを取得
     *
     * @return
     */
    protected fun getUrl(): String {
        //-- URL末尾に UUID=端末ID をつける
        return "https://" + PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_DDNS) + ":" +
            PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_PORT) + "/radix/MobileAutoLogin.page?" +
            "loginId=" + URLEncoder.encode(PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_NAME), "UTF-8") + "&password=" +
            URLEncoder.encode(PrefSettingUtil.loadDecrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD), "UTF-8") + "&nextAction=sharefolder/SelectUploadFolder" +
            "&gwUserId=" + PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_ID) +
            "&uuid=" + PrefSystemUtil.load(PrefSystemUtil.SysConst.UUID)
    }

    //-------------------------------------------------------------------------------------------------//
    // Override Methods
    //-------------------------------------------------------------------------------------------------//
    /**
     * Override:BaseFragment
     * バックキー押下処理
     */
    override fun isBackPressedFragment(): Boolean {
        //-- 履歴更新OR履歴破棄を切り替える
        return if (mIsGoBackValid) {
            // Back moves to the previous web page and the press is consumed.
            mWebView.goBack()
            true
        } else {
            // History is cleared and false is returned, so the press is not consumed here.
            mWebView.clearHistory()
            false
        }
    }

    //-------------------------------------------------------------------------------------------------//
    // DataBinding
    //-------------------------------------------------------------------------------------------------//
    private fun binds() {
    }

    //-------------------------------------------------------------------------------------------------//
    // Companion
    //-------------------------------------------------------------------------------------------------//
    companion object {
        val TAG: String = SelectShareFolderVC::class.java.simpleName

        /**
         * Fragmentインスタンス生成
         *
         * @param fragmentIndex
         * @return
         */
        fun newInstance(fragmentIndex: Int): SelectShareFolderVC {
            // The index is stored as a string under FRAGMENT_TAG, which toString later reads.
            val vc = SelectShareFolderVC()

            // Fragment表示に必要なデータの設定
            val args = Bundle()
            args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            vc.arguments = args
            return vc
        }
    }
}
