/*
 * Hosts the app's main web page inside a native fragment and links that page to native features.
 * JavaScript alerts from the page are parsed into a ScriptParameterDto and routed to file pickers,
 * downloads, uploads, location requests, phone and link intents, remote desktop launch and logout.
 * In the other direction, RxBus events and lifecycle changes are pushed back into the page through
 * evaluateJavascript calls. Page start, finish and error callbacks share a set of boolean flags
 * that decide when the loading indicator is dismissed and when an error dialog sends the user back
 * to login. Calls that need a later user choice first store the parsed alert in mDownloadParam,
 * and didFinishedChildResponse reads it back when the child screen returns its result.
 */
package jp.ad.radix.ac.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.HashMap

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.activity.LoginActivity
import jp.ad.radix.ac.model.api.App
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.constant.ConstChildResponse
import jp.ad.radix.ac.model.dto.RxBusDialogDto
import jp.ad.radix.ac.model.dto.RxBusLocationDto
import jp.ad.radix.ac.model.dto.RxBusLogoutDto
import jp.ad.radix.ac.model.dto.RxBusPushDto
import jp.ad.radix.ac.model.dto.RxBusToastDto
import jp.ad.radix.ac.model.dto.ScriptParameterDto
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.ProgressRequestBody
import jp.ad.radix.ac.model.serverinterface.PushValid
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.serverinterface.response.ResultResponse
import jp.ad.radix.ac.model.serverinterface.xml.CustomerAttachedXml
import jp.ad.radix.ac.model.utility.DES3Util
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ExtensionUtil
import jp.ad.radix.ac.model.utility.IfCacheManager
import jp.ad.radix.ac.model.utility.ItemUtil
import jp.ad.radix.ac.model.utility.MediaUtil
import jp.ad.radix.ac.model.utility.RxBus
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.view.custom.WebView.OrgWebView
import jp.ad.radix.ac.view.custom.WebView.WebViewListener
import jp.ad.radix.ac.view.custom.WebView.WebViewProtocol
import jp.ad.radix.ac.view.custom.WebView.XWebView
import jp.ad.radix.ac.viewModel.fragment.FileDownloadM

import kotlin.io.use

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the listener for its own web view wrapper, so page lifecycle callbacks land here. It is
 * also the progress target for multipart uploads, so upload percentages reach onProgressUpdate.
 */
class WebMainVC : BaseFragment(), WebViewListener, ProgressRequestBody.UploadCallbacks {

    /**
     * Tells the download callbacks what to do with a finished file. The four DownloadShare* values
     * pick preview, MyFolder save, photo save or share with another app. The preview values also
     * pick the indicator label, and UploadAttached is passed to the upload requests.
     */
    enum class IFIdentify {
        DownloadSharePreview,
        DownloadShareDlFolder,
        DownloadShareDlPhoto,
        DownloadShareDlApp,
        DownloadAttachedPreview,
        DownloadAttachedDlFolder,
        DownloadAttachedDlPhoto,
        DownloadOtherApp,
        UploadAttached,
    }

    /* member */
    internal lateinit var mWebView: WebViewProtocol
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * fragment. The delayed initial load, indicator dismissal, the white-page check, delayed
     * customer downloads and delayed uploads all run through it.
     */
    private val mHandler = Handler()
    /**
     * Kept across onCreateView calls, so the layout, web view and RxBus subscriptions are built
     * only on the first call and the same view is returned afterwards.
     */
    protected var mHoldLayoutView: View? = null
    /**
     * Set to true when the first load is scheduled, and also when getUrl takes the
     * push-notification path. It is cleared only by the delayed dismissal after a webmobile page
     * finishes. While it is true, onResume skips the resume hook and the empty-URL logout check.
     */
    internal var mIsLoadingFlg: Boolean = false
    /**
     * Set only when a webmobile page finishes without error. The 8-second white-page check reads
     * it to see whether login got past MobileAutoLogin.
     */
    private var mIsLoadSuccessFlg: Boolean = false
    /**
     * Cleared at each page start and set by load errors or unexpected finish URLs. While it is
     * set, a webmobile finish does not dismiss the indicator and the white-page check does
     * nothing.
     */
    internal var mIsLoadErrorFlg: Boolean = false
    /**
     * Marks that the first MobileAutoLogin finish since the last page start has already scheduled
     * the 8-second check, so a second finish does not schedule another one.
     */
    internal var mIsWhitePage: Boolean = false
    /**
     * True while a one-second indicator dismissal is pending, so repeated webmobile finishes
     * inside that second do not queue more dismissals.
     */
    private var mIsStopProgressFlg: Boolean = false
    internal var mProgressCount: Int = 0
    /**
     * Absolute path of the folder returned by the MyFolder selection screen; the confirmed
     * download writes into it.
     */
    private var mTargetFolderPath: String? = null
    /**
     * The last parsed alert that may need a follow-up. didFinishedChildResponse reads its value1
     * to pick the upload API, and its value3 and value4 for the folder download path and size.
     */
    private var mDownloadParam: ScriptParameterDto? = null
    /**
     * Back-press debounce flag. It is true for one second after the page's back action was
     * triggered.
     */
    private var mIsTimerFlg: Boolean = false
    /**
     * Switched by the page through a common/goBack alert. When it is false, back presses are not
     * consumed here, so the host can handle them.
     */
    private var mIsGoBackValid: Boolean = true
    /* binds()の購読: onDestroyで解除 */
    private val mDisposables = CompositeDisposable()

    /**
     * Reads the fragment index that newInstance stored. The arguments bundle must be set, because
     * the !! throws otherwise.
     */
    override fun toString(): String {
        return "${TAG}#${arguments!!.getString(Const.FRAGMENT_TAG.get())}"
    }

    /**
     * VC生成された場合
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class call runs first, but its return value is ignored. The view returned is
        // always mHoldLayoutView.
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)

        if (mHoldLayoutView == null) {
            // Posted rather than called directly, so the indicator is shown after the current view
            // creation pass.
            mHandler.post { showIndicator(activity, getString(R.string.loading)) }

            // Uses the same SDK test as createLayout, so the inflated layout holds the view id
            // (webView or webView2) that the matching wrapper looks up.
            mHoldLayoutView = if (Build.VERSION.SDK_INT >= Const.XWALK_WEB_VERSION_LIMIT.get().toInt()) {
                /* バージョンが高い場合はWebViewらを使用する */
                inflater.inflate(R.layout.fragment_web, container, false)
            } else {
                /* バージョンが古い場合はXWalkViewらを使用する */
                inflater.inflate(R.layout.fragment_web2, container, false)
            }
            // Must run before binds and before the lifecycle methods, because it sets the lateinit
            // mWebView that onResume, onPause and the bus handlers use.
            createLayout(savedInstanceState)
            binds()
            // Checks the server connection in the background; company login IDs starting with "G"
            // skip it.
            requestAlritConnect()
            // The push-validity request is sent only when a token has been saved, that is when the
            // stored value is non-empty.
            if (!PrefSystemUtil.load(PrefSystemUtil.SysConst.TOKEN).equals("")) {
                PushValid().requestPushValid(TAG)
                DLOG.i("%s [onNewToken] Get token", TAG)
            }
        }
        return mHoldLayoutView
    }

    /**
     * 画面表示された場合
     */
    override fun onResume() {
        super.onResume()
        DLOG.i("%s [onResume]", TAG)

        // Skipped while the first load is still running, so the page does not get a resume hook
        // before it has loaded.
        if (!mIsLoadingFlg) {
            /* アプリ復帰時にURLが空の場合はログアウト */
            val url = getUrl()
            // getUrl returns an empty string only when there is no activity or intent. That case
            // shows an error and logs out with isWebError true, which clears the web cache on the
            // next start. When a pushUrl extra is present, this call also sends receive_message to
            // the page and removes the extra.
            if (url != null && !TextUtils.isEmpty(url)) {
                mWebView.onResume()
                mWebView.evaluateJavascript("on_appli_resume()")
            } else {
                showMessageErrorDialog(R.string.error_message_web_load_to_logout) {
                    logoutAction(true)
                }
            }
        }
    }

    /**
     * 画面非表示になるタイミング
     */
    override fun onPause() {
        // The page's pause hook is evaluated before the wrapper's onPause, so the script is sent
        // while the view is still active.
        DLOG.i("%s [onPause]", TAG)
        mWebView.evaluateJavascript("on_appli_pause()")
        mWebView.onPause()
        super.onPause()
    }

    /**
     * VC破棄された場合
     */
    override fun onDestroy() {
        DLOG.i("%s [onDestroy]", TAG)
        // Subscriptions are disposed before the web view is destroyed, so no late bus event calls
        // evaluateJavascript on a destroyed view.
        mDisposables.dispose()
        mWebView.onDestroy()
        super.onDestroy()
    }

    /**
     * onCreate完了後、このメソッドが呼ばれる
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs on every restore, in addition to the restore or load that createLayout schedules
        // for its first run.
        mWebView.restoreState(savedInstanceState)
    }

    /**
     * 状態の保存（WebViewのみ）
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // The web view state is written into the bundle before the base class saves the rest of
        // the fragment.
        mWebView.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * レイアウト生成
     */
    private fun createLayout(savedInstanceState: Bundle?) {
        /* WebView生成 */
        mWebView = if (Build.VERSION.SDK_INT >= Const.XWALK_WEB_VERSION_LIMIT.get().toInt()) {
            /* バージョンが高い場合はWebViewらを使用する */
            OrgWebView(
                activity!!,
                mHoldLayoutView!!.findViewById(R.id.webView)
            )
        } else {
            /* バージョンが古い場合はXWalkViewらを使用する */
            XWebView(mHoldLayoutView!!.findViewById(R.id.webView2))
        }

        /* WebViewキャッシュクリアリング */
        if (PrefSystemUtil.load(PrefSystemUtil.SysConst.WEB_VIEW_CACHE_CLEAR_FLG).equals("1")) {
            // フラグを戻す
            PrefSystemUtil.save(PrefSystemUtil.SysConst.WEB_VIEW_CACHE_CLEAR_FLG, "0")
            // キャッシュクリア
            mWebView.clearCache()
        }

        /* リスナ登録 */
        mWebView.setListener(this)

        /* Web開始 */
        if (!mIsLoadingFlg) {
            // Schedules the first page one second later. The URL is read only when the delayed
            // block runs, so the push-intent check inside getUrl happens at that time. getUrl
            // never returns null in this code, so the null check always passes.
            mIsLoadingFlg = true
            mHandler.postDelayed({
                val url = getUrl()
                if (url != null) {
                    // Saved state is restored only when the URL lacks the pushNotification marker
                    // that getUrl appends to push URLs. A push arrival therefore always loads its
                    // target fresh. For example, ".../Msg.page?id=1&pushNotification" loads even
                    // when a bundle exists.
                    if (savedInstanceState != null && !Regex("pushNotification").containsMatchIn(url)) {
                        mWebView.restoreState(savedInstanceState)
                    } else {
                        mWebView.loadUrl(url)
                    }
                }
            }, 1000)
        }

        /* ローディング開始 */
        showIndicator(activity, "読込中...")
    }

    /**
     * RxBusバインド
     */
    private fun binds() {
        /* ダイアログ表示 */
        mDisposables.add(RxBus.listen(RxBusDialogDto::class.java)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dto ->
                showMessageErrorDialog(dto.message)
            }, RxBusDialogDtoErrorLogger))

        /* トースト表示 */
        mDisposables.add(RxBus.listen(RxBusToastDto::class.java)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dto ->
                showToast(dto.message, dto.duration)
            }, RxBusToastDtoErrorLogger))

        /* ログアウト通知 */
        mDisposables.add(RxBus.listen(RxBusLogoutDto::class.java)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs the same logout as the page's logout command (without marking a web error),
                // then moves the whole task to the back instead of leaving the login screen in
                // front.
                logoutAction()

                // activity may already be null after logoutAction finishes it, hence the safe
                // call.
                activity?.moveTaskToBack(true) // アプリをバックグラウンドに移す

            }, RxBusLogoutDtoErrorLogger))

        /* プッシュ通知 */
        mDisposables.add(RxBus.listen(RxBusPushDto::class.java)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dto ->
                when (getMessengerViewCode(mWebView.getUrl(), dto.pushTitle)) {
                    // 1 means a messenger detail page is open, 2 means a messenger list page is
                    // open, and any other value means neither. Every branch ends with the same
                    // toast, so only the page refresh differs.
                    1 -> {
                        /* 詳細画面：メッセンジャー画面を更新させる */
                        mWebView.evaluateJavascript(
                            "messenger_refresh('')"
                        )

                        // With pushTitle "A" and pushMessage "B", the toast text is "[ A ]" then a
                        // newline then "B".
                        val message = "[ ${dto.pushTitle} ]\n${dto.pushMessage}"

                        showToast(message)
                    }
                    2 -> {
                        /* 一覧画面：メッセンジャー画面を更新させる */
                        getParameter(dto.pushUrl)["dispId"]?.let {
                            // dispId comes from the push URL's query. For "List.page?dispId=7&x=1"
                            // the call is messenger_refresh('7'). If dispId is absent the lookup
                            // is null, the refresh is skipped and only the toast shows.
                            mWebView.evaluateJavascript(
                                "messenger_refresh('$it')"
                            )
                        }

                        val message = "[ ${dto.pushTitle} ]\n${dto.pushMessage}"

                        showToast(message)
                    }
                    else -> {
                        val message = "[ ${dto.pushTitle} ]\n${dto.pushMessage}"

                        showToast(message)
                    }
                }
            }, RxBusPushDtoErrorLogger))

        /* 位置情報取得 */
        mDisposables.add(RxBus.listen(RxBusLocationDto::class.java)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dto ->
                val enabled = dto.enabled
                // Latitude and longitude arrive as strings, so the validity test below compares
                // text and does not parse numbers.
                val latitude = dto.latitude
                val longitude = dto.longitude
                val toastOn = dto.toastOn

                /* 位置情報デバイス状態をJSへ送信 */
                mWebView.evaluateJavascript("get_location_function('$enabled')")

                /* 位置情報の結果をJSへ送信 */
                if (latitude != "" && latitude != "0" && longitude != "" && longitude != "0") {
                    // A position is sent only when both values are non-empty and neither is the
                    // string "0". toastOn then decides whether the native side shows the
                    // coordinates or the page reports them itself through its ajax variant.
                    if (toastOn) {
                        /* Android版で通知させるもの */
                        mWebView.evaluateJavascript("set_map_position('$latitude','$longitude')")
                        showToast("位置情報: $latitude | $longitude")
                    } else {
                        /* JS側で通知させるもの */
                        mWebView.evaluateJavascript("set_map_position_ajax('$latitude','$longitude')")
                    }
                }

                /* ローディング終了 */
                dismissIndicator()

            }, {
                /* 位置情報の結果をJSへ送信 */
                mWebView.evaluateJavascript("get_location_function('-1')")
                // On a bus error the page still gets a status of -1 and an empty position, so the
                // script is not left waiting for a result.
                mWebView.evaluateJavascript("set_map_position('','')")
                DLOG.i("%s [locationMap] warn", TAG)
            }))
    }

    /**
     * URLからパラメータを取得
     */
    fun getParameter(urlStr: String): HashMap<String, String> {
        // Takes only the text between the first and second "?" and splits it on "&" and "=".
        // "a.page?x=1&y" gives {""="", x="1", y=""}. A URL without "?" gives {""=""}. Values are
        // not URL-decoded, a duplicate key keeps its last value, and "k=a=b" keeps only "a".
        val urlParts = urlStr.split("?")
        if (urlParts.size < 2) return hashMapOf("" to "")

        val parameterList = urlParts[1].split("&")
        if (parameterList.size < 1) return hashMapOf("" to "")

        // The map is seeded with an empty key, so even a parsed result always holds the "" entry;
        // callers look up named keys and ignore it.
        val parameterMap = hashMapOf("" to "")
        for (parameter in parameterList) {
            val keyValue = parameter.split("=")
            // A parameter without "=" maps to an empty value instead of failing on index 1.
            parameterMap[keyValue[0]] = keyValue.getOrElse(1) { "" }
        }
        return parameterMap
    }

    /**
     * メッセンジャーの画面IDを取得
     */
    fun getMessengerViewCode(urlStr: String?, pushTitle: String): Int {
        // Any push whose title is not exactly the messenger title returns 0, whatever page is
        // open.
        if (pushTitle != "メッセンジャー") return 0

        // The three MessengerText* names are checked one by one because "MessengerTextOld.page"
        // does not contain "MessengerText.page". The same applies to the two list names.
        return when {
            // The null-or-empty check comes first, which lets the later contains calls treat
            // urlStr as non-null.
            urlStr.isNullOrEmpty() -> 0
            urlStr.contains("MessengerText.page") -> 1
            urlStr.contains("MessengerTextOld.page") -> 1
            urlStr.contains("MessengerTextNew.page") -> 1
            urlStr.contains("MessengerList.page") -> 2
            urlStr.contains("MessengerUserList.page") -> 2
            else -> 0
        }
    }

    /**
     * リクエスト開始時
     */
    override fun onPageStarted(url: String?) {
        /* リクエスト開始時の初期化 */
        mIsLoadErrorFlg = false
        // Every new request clears the result flags of the previous page, so the finish and
        // white-page logic judge only the current load.
        mIsLoadSuccessFlg = false
        mIsWhitePage = false

        if (url != null) {
            // Only URLs with ".page" after position 0 are checked, and the indicator is shown only
            // for the listed pages. Other pages load without it.
            if (url.indexOf(".page") > 0) {
                for (skipUrl in pageList) {
                    if (-1 != url.indexOf(skipUrl)) {
                        // Posted to the handler and the loop stops at the first match, so one
                        // start shows the indicator at most once.
                        mHandler.post { showIndicator(activity, getString(R.string.loading)) }
                        break
                    }
                }
            }
        }
    }

    /**
     * リクエスト終了時
     */
    override fun onPageFinished(url: String?) {
        // The finished URL decides the outcome. Pages containing "webmobile" count as success, a
        // MobileAutoLogin page may be a page that is stuck, and any other URL or a null URL is
        // treated as a load error that leads to logout.
        if (url != null) {
            if (Regex("webmobile").containsMatchIn(url)) {
                /* URLが「webmobile」の場合（ログイン後ページ、WEBLOGIN経由） */
                if (!mIsStopProgressFlg) {
                    if (!mIsLoadErrorFlg) {
                        // The indicator is dismissed one second after the finish. The same block
                        // clears mIsLoadingFlg, which lets onResume run its hooks again.
                        mHandler.postDelayed({
                            // 通信リクエスト処理が完了して、クルクルを止める
                            dismissIndicator()
                            mIsStopProgressFlg = false
                            mIsLoadErrorFlg = false
                            mIsLoadingFlg = false
                        }, 1000)
                        // Set right after scheduling, so further webmobile finishes within that
                        // second skip scheduling a second dismissal.
                        mIsStopProgressFlg = true
                        mIsLoadSuccessFlg = true
                        mIsWhitePage = false
                    }
                }
            } else if (Regex("MobileAutoLogin").containsMatchIn(url)) {
                /* URLが「MobileAutoLogin」の場合（ログイン中） */
                if (!mIsWhitePage && !mIsLoadErrorFlg) {
                    // 1回目
                    mIsWhitePage = true

                    // The check is scheduled only on the first MobileAutoLogin finish after a page
                    // start, and only when no error has been flagged.
                    mHandler.postDelayed(object : Runnable {
                        override fun run() {
                            // The flags are read when the timer fires, not when it is scheduled. A
                            // webmobile finish or a load error within the 8 seconds stops the
                            // hand-off to WhitePageCheckRunnable.
                            if (!mIsLoadSuccessFlg && !mIsLoadErrorFlg) {
                                // 一定時間経過しても White.Page で止まってしまってる場合を想定して、
                                // ログイン画面へ遷移させる
                                WhitePageCheckRunnable(this@WebMainVC).run()
                            }
                        }
                    }, 8000)    // MobileAutoLogin.page から MobileLogin.page へ遷移するまでのロード時間を8秒に設定
                }
            } else {
                /* 上記以外 */
                mIsLoadErrorFlg = true
                // isWebError true makes logoutAction set the cache-clear flag, and createLayout
                // clears the web view cache on the next start.
                showMessageErrorDialog(R.string.error_message_web_load_to_logout) {
                    logoutAction(true)
                }
            }
        } else {
            /* URLが無い場合 */
            mIsLoadErrorFlg = true
            showMessageErrorDialog(R.string.error_message_web_load_to_logout) {
                logoutAction(true)
            }
        }
    }

    /**
     * Httpリクエストエラー時
     */
    override fun onReceivedError(errorCode: Int, url: String?) {
        // Setting the error flag also blocks indicator dismissal on a later webmobile finish and
        // stops the pending white-page check.
        mIsLoadErrorFlg = true
        showMessageErrorDialog(R.string.error_message_network_error, ReceivedErrorReload(this))
    }

    /**
     * JS-Alert受信時
     */
    override fun onJsAlert(message: String): Boolean {
        // Returns true when value1 is a known command, even if value2 matches nothing; returns
        // false for unknown commands and for messages beginning with "|".
        DLOG.i("%s [onJsAlert] %s", TAG, message)

        /* 「|」で始まるメッセージは処理の対象外とする */
        if (message.indexOf("|") == 0) return false

        /* パラメータに変換 */
        val scriptParam = ScriptParameterDto(message)

        // value1 names the feature and value2 the action. The remaining values carry arguments
        // whose meaning depends on the branch, such as a path, a size, an ID or a signed URL.
        when (scriptParam.value1) {
            "pmail", "smail" -> {
                scriptParam.value2.run {
                    // Stored before branching, so didFinishedChildResponse can find this alert
                    // when a picker started here returns.
                    mDownloadParam = scriptParam
                    when (this) {
                        "attached" -> {
                            /* ローカル添付処理（直接ボタンのみ） */
                            when (scriptParam.value3) {
                                "1" -> {
                                    if (checkPermission("file")) {
                                        // value3 "1" opens the MyFolder file picker and "2" opens
                                        // the photo picker. Any other value does nothing but still
                                        // returns true.
                                        proceedToNextScreen(SelectMyFolderFileVC.newInstance(upFragmentIndex()!!, "", 1))
                                    }
                                }
                                "2" -> {
                                    if (checkPermission("file")) {
                                        proceedToNextScreen(SelectPhotoFileVC.newInstance(upFragmentIndex()!!))
                                    }
                                }
                            }
                        }
                        "attachedDownload" -> {
                            /* 添付ファイルを直接開く */
                            if (checkPermission("file")) {
                                // requestAttachedDownload builds the mail attachment request from
                                // this same parameter, with value1 deciding the mail_div field.
                                requestAttachedDownload(IFIdentify.DownloadSharePreview, scriptParam)
                            }
                        }
                        "attachedDownloadToFolder" -> {
                            /* ローカルに保存（MyFolder） */
                            if (checkPermission("file")) {
                                requestAttachedDownload(IFIdentify.DownloadShareDlFolder, scriptParam)
                            }
                        }
                        "attachedDownloadToCamera" -> {
                            /* 端末の写真フォルダに保存 */
                            if (checkPermission("file")) {
                                requestAttachedDownload(IFIdentify.DownloadShareDlPhoto, scriptParam)
                            }
                        }
                        "attachedDownloadToApp" -> {
                            /* 他アプリ連携 */
                            if (checkPermission("file")) {
                                requestAttachedDownload(IFIdentify.DownloadShareDlApp, scriptParam)
                            }
                        }
                    }
                }
            }
            "myFolder" -> {
                /* マイフォルダアップロード */
                if (checkPermission("file")) {
                    // No parameter is stored here, so mDownloadParam keeps whatever an earlier
                    // alert left.
                    proceedToNextScreen(MyFolderVC.newInstance(upFragmentIndex()!!, "", 1))
                }
            }
            "gallery" -> {
                /* 端末の写真フォルダアップロード */
                if (checkPermission("file")) {
                    proceedToNextScreen(PhotoVC.newInstance(upFragmentIndex()!!))
                }
            }
            "shareFolder" -> {
                /* シェアフォルダ ファイル操作 */
                scriptParam.value2.run {
                    mDownloadParam = scriptParam
                    when (this) {
                        "download", "downloadToApp" -> {
                            if (checkPermission("file")) {
                                // "downloadToApp" is handled like "download", so both open a
                                // preview. value3 is passed as both the server path and dstPath,
                                // and the preview branch ignores dstPath.
                                requestDownload(IFIdentify.DownloadSharePreview, mDownloadParam!!, mDownloadParam!!.value3)
                            }
                        }
                        "downloadToFolder" -> {
                            // Only the folder picker opens here. The download itself starts in
                            // didFinishedChildResponse after the folder is chosen and confirmed,
                            // and it reads value3 and value4 from mDownloadParam.
                            if (checkPermission("file")) {
                                // ローカル保存を行う場合は、保存場所を指定する処理を入れる
                                proceedToNextScreen(SelectMyFolderVC.newInstance(upFragmentIndex()!!, "", 1))
                            }
                        }
                        "downloadToCamera" -> {
                            // カメラフォルダに保存を行う
                            if (checkPermission("file")) {
                                requestDownload(IFIdentify.DownloadShareDlPhoto, mDownloadParam!!, mDownloadParam!!.value3)
                            }
                        }
                        "sort" -> {
                            /* 並び替え */
                            val order = scriptParam.value3
                            val sort = scriptParam.value4
                            // The sort order and type are only saved to preferences; the page is
                            // not reloaded here.
                            PrefUserUtil.save(PrefUserUtil.UserConst.FOLDER_SORT_ORDER, order)
                            PrefUserUtil.save(PrefUserUtil.UserConst.FOLDER_SORT_TYPE, sort)
                        }
                    }
                }
            }
            "shareFolderOther" -> {
                /* 他ユーザーシェアフォルダ ファイル操作 */
                scriptParam.value2.run {
                    // Same routing as shareFolder, except that "downloadToApp" and "sort" are not
                    // handled for other users' folders.
                    mDownloadParam = scriptParam
                    when (this) {
                        "download" -> {
                            // 共有ファイル読込
                            if (checkPermission("file")) {
                                requestDownload(IFIdentify.DownloadSharePreview, mDownloadParam!!, mDownloadParam!!.value3)
                            }
                        }
                        "downloadToFolder" -> {
                            // 共有ファイル保存：ローカル保存を行う場合は、保存場所を指定する処理を入れる
                            if (checkPermission("file")) {
                                proceedToNextScreen(SelectMyFolderVC.newInstance(upFragmentIndex()!!, "", 1))
                            }
                        }
                        "downloadToCamera" -> {
                            // 共有ファイル保存：カメラフォルダに保存を行う
                            if (checkPermission("file")) {
                                requestDownload(IFIdentify.DownloadShareDlPhoto, mDownloadParam!!, mDownloadParam!!.value3)
                            }
                        }
                    }
                }
            }
            "messenger", "noticeboard", "process" -> {
                /* 添付ファイル処理 */
                scriptParam.value2.run {
                    // messenger, noticeboard and process share this routing. The value1 kept in
                    // mDownloadParam later picks the attachment API for both download and upload.
                    mDownloadParam = scriptParam
                    when (this) {
                        "attached" -> {
                            /* ローカル添付処理（直接ボタンのみ） */
                            when (scriptParam.value3) {
                                "1" -> {
                                    if (checkPermission("file")) {
                                        proceedToNextScreen(SelectMyFolderFileVC.newInstance(upFragmentIndex()!!, "", 1))
                                    }
                                }
                                "2" -> {
                                    if (checkPermission("file")) {
                                        proceedToNextScreen(SelectPhotoFileVC.newInstance(upFragmentIndex()!!))
                                    }
                                }
                            }
                        }
                        "attachedDownload" -> {
                            /* 添付ファイルを直接開く */
                            if (checkPermission("file")) {
                                requestAttachedDownload(IFIdentify.DownloadSharePreview, scriptParam)
                            }
                        }
                        "attachedDownloadToFolder" -> {
                            /* ローカルに保存（MyFolder） */
                            if (checkPermission("file")) {
                                requestAttachedDownload(IFIdentify.DownloadShareDlFolder, scriptParam)
                            }
                        }
                        "attachedDownloadToCamera" -> {
                            /* 端末の写真フォルダに保存 */
                            if (checkPermission("file")) {
                                requestAttachedDownload(IFIdentify.DownloadShareDlPhoto, scriptParam)
                            }
                        }
                        "attachedDownloadToApp" -> {
                            /* 他アプリ連携 */
                            if (checkPermission("file")) {
                                requestAttachedDownload(IFIdentify.DownloadShareDlApp, scriptParam)
                            }
                        }
                    }
                }
            }
            "systemSetting" -> {
                /* システム設定 */
                proceedToNextScreen(SystemSettingVC.newInstance(upFragmentIndex()!!))
            }
            "address" -> {
                /* アドレス機器連携 */
                val permission = checkPermission("address")
                // The address permission is checked once before branching, even when value2
                // matches neither export nor import.
                scriptParam.value2.run {
                    when (this) {
                        "export" -> {
                            if (permission) {
                                proceedToNextScreen(AddressExportVC.newInstance(upFragmentIndex()!!))
                            }
                        }
                        "import" -> {
                            if (permission) {
                                proceedToNextScreen(AddressImportVC.newInstance(upFragmentIndex()!!))
                            }
                        }
                    }
                }
            }
            "remote" -> {
                /* リモートデスクトップ */
                scriptParam.value2.run {
                    when (this) {
                        "access" -> {
                            // value3 is the URL-encoded MAC address, which startRemoteDesktop
                            // decodes.
                            this@WebMainVC.startRemoteDesktop(scriptParam.value3)
                        }
                    }
                }
            }
            "attendance" -> {
                /* 打刻 */
                scriptParam.value2.run {
                    // Argument 0 is sent for a first request and 1 for a re-request; what the
                    // value changes is decided inside startLocationUpdates.
                    when (this) {
                        "reqMapPosition" -> {
                            /* 位置情報取得リクエスト要求 */
                            if (checkPermission("location")) startLocationUpdates(0)
                        }
                        "reqReacquireMapPosition" -> {
                            /* 位置情報再取得リクエスト要求 */
                            if (checkPermission("location")) startLocationUpdates(1)
                        }
                    }
                }
            }
            "customer" -> {
                /* 顧客 */
                mDownloadParam = scriptParam
                // Unlike the other features, the parameter is stored before the permission checks
                // and for every customer action.
                scriptParam.value2.run {
                    when (this) {
                        "attached" -> {
                            /* 添付ファイル */
                            when (scriptParam.value3) {
                                "1" -> {
                                    if (checkPermission("file")) {
                                        proceedToNextScreen(SelectMyFolderFileVC.newInstance(upFragmentIndex()!!, "", 1))
                                    }
                                }
                                "2" -> {
                                    if (checkPermission("file")) {
                                        proceedToNextScreen(SelectPhotoFileVC.newInstance(upFragmentIndex()!!))
                                    }
                                }
                            }
                        }
                        "attachedDownload" -> {
                            /* 添付ファイルを直接開く */
                            if (checkPermission("file")) {
                                // Each customer download waits 1500 ms on the handler before
                                // starting. The request itself fetches value5, a signed URL,
                                // directly.
                                mHandler.postDelayed({
                                    requestCustomerAttachedDownload(IFIdentify.DownloadSharePreview, scriptParam)
                                }, 1500)
                            }
                        }
                        "attachedDownloadToFolder" -> {
                            /* ローカルに保存（MyFolder） */
                            if (checkPermission("file")) {
                                mHandler.postDelayed({
                                    requestCustomerAttachedDownload(IFIdentify.DownloadShareDlFolder, scriptParam)
                                }, 1500)
                            }
                        }
                        "attachedDownloadToCamera" -> {
                            /* 端末の写真フォルダに保存 */
                            if (checkPermission("file")) {
                                mHandler.postDelayed({
                                    requestCustomerAttachedDownload(IFIdentify.DownloadShareDlPhoto, scriptParam)
                                }, 1500)
                            }
                        }
                        "attachedDownloadToApp" -> {
                            /* 他アプリ連携 */
                            if (checkPermission("file")) {
                                mHandler.postDelayed({
                                    requestCustomerAttachedDownload(IFIdentify.DownloadShareDlApp, scriptParam)
                                }, 1500)
                            }
                        }
                    }
                }
            }
            "common" -> {
                /* 共通機能 */
                scriptParam.value2.run {
                    // Commands here need no file permission, except reqMapPosition, which checks
                    // the location permission.
                    when (this) {
                        "reqMapPosition" -> {
                            /* 位置情報取得リクエスト要求 */
                            if (checkPermission("location")) {
                                startLocationUpdates(0)
                            }
                        }
                        "linkUrl" -> {
                            /* 外部リンク表示 */
                            try {
                                // value3 arrives URL-encoded and is decoded as UTF-8 before
                                // parsing. A decode failure or a missing viewer app is caught and
                                // only logged.
                                val uri = Uri.parse(URLDecoder.decode(scriptParam.value3, "utf-8"))
                                startActivity(Intent(Intent.ACTION_VIEW, uri))
                            } catch (e: Exception) {
                                DLOG.i("address:%s", e.message!!)
                            }
                        }
                        "tel" -> {
                            /* 電話 */
                            try {
                                // The number is not decoded, unlike linkUrl. ACTION_DIAL opens the
                                // dialer with the number filled in rather than placing the call.
                                val tel = "tel:" + scriptParam.value3
                                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(tel)))
                            } catch (e: Exception) {
                                showMessageErrorDialog(R.string.error_message_tel)
                                DLOG.i("smail:%s", e.message!!)
                            }
                        }
                        "logout" -> logoutAction()
                        "badge" -> {
                        }
                        "goBack" -> {
                            // Only the string "1" enables the page back action; any other value,
                            // including empty, disables it.
                            mIsGoBackValid = scriptParam.value3 == "1"
                        }
                        "clearHistory" -> {
                        }
                    }
                }
            }
            else -> {
                // Unknown commands return false, so the web view wrapper can treat the alert in
                // its own way.
                return false
            }
        }
        return true
    }

    /**
     * URL取得
     */
    internal fun getUrl(): String {
        // Returns an empty string when the fragment has no activity or the activity has no intent;
        // onResume treats that as a reason to log out.
        val intent = activity?.intent
        if (intent != null) {
            // プッシュ通知時に指定されてきたURLを取得
            val pushUrl = Utility.isEmptyDefault(intent.getStringExtra("pushUrl"), "")
            // Without a push URL, a fresh login URL is built from the stored server, the login
            // path and the stored credentials. Company, login name and password are URL-encoded;
            // the UUID is not. The millisecond timestamp in unique makes each call's URL differ
            // from one built in an earlier millisecond.
            if (pushUrl.isEmpty()) {
                // プッシュ通知からの復帰でなければMAINにアクセスさせる
                val unique = System.currentTimeMillis().toString()

                return StringBuilder(PrefSystemUtil.load(PrefSystemUtil.SysConst.CURRENT_SERVER))
                    .append(Const.LOGIN_PATH.get())
                    .append("?companyLoginId=").append(URLEncoder.encode(PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_COMPANY), "UTF-8"))
                    .append("&loginId=").append(URLEncoder.encode(PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_NAME), "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(PrefSettingUtil.loadDecrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD), "UTF-8"))
                    .append("&uuid=").append(PrefSystemUtil.load(PrefSystemUtil.SysConst.UUID))
                    .append("&unique=").append(unique)
                    .toString()
            } else {
                // プッシュ通知からの復帰であれば、プッシュ通知に関する情報を画面に表示
                mIsLoadingFlg = true
                // Marks loading so onResume does not run its hooks. Sends
                // receive_message('type','encoded message','badge','pushUrl') to the page that is
                // currently loaded, before the push URL itself is returned for loading.
                try {
                    // WebView側にプッシュ通知の情報を送信
                    val option = String.format(
                        "receive_message('%s','%s','%s','%s');", Utility.isEmptyDefault(
                            intent.getStringExtra("pushType"),
                            ""
                        ), URLEncoder.encode(
                            Utility.isEmptyDefault(
                                intent.getStringExtra("pushMessage"),
                                ""
                            ), "UTF-8"
                        ), Utility.isEmptyDefault(
                            intent.getStringExtra("badgeCount"),
                            ""
                        ), pushUrl
                    )
                    if (option != null) {
                        mWebView.evaluateJavascript(option)
                    }
                } catch (e: UnsupportedEncodingException) {
                    DLOG.i(e, "[getUrl] ")
                }

                // The extra is removed so later getUrl calls take the login path and do not replay
                // the same push.
                intent.removeExtra("pushUrl")
                return "${PrefSystemUtil.load(PrefSystemUtil.SysConst.CURRENT_SERVER)}$pushUrl&pushNotification"
            }
        }
        // Reached only when there is no activity or intent.
        return ""
    }

    /**
     * Override-Method
     */
    override fun isBackPressedFragment(): Boolean {
        // While the one-second timer runs, every press returns true and is swallowed. Otherwise
        // the page's back action runs and starts the timer. Example: presses at 0 ms and 400 ms
        // trigger the page once. A press at 1100 ms triggers it again, and with goBack disabled it
        // returns false.
        if (!mIsTimerFlg) {
            if (mIsGoBackValid) {
                mWebView.evaluateJavascript("android_back_action();");
                mIsTimerFlg = true
                // 複数キー対応
                val waitHandler = Handler()
                // A new handler is created per press, and its only job is to clear the debounce
                // flag after 1000 ms.
                waitHandler.postDelayed(object : Runnable {
                    override fun run() {
                        mIsTimerFlg = false
                    }
                }, 1000);
            } else {
                return false
            }
        }
        return true
    }

    /**
     * ログアウト処理
     *
     * @param isWebError Web読込エラーによるログアウトの場合はtrue（次回WebViewキャッシュをクリア）
     */
    internal fun logoutAction(isWebError: Boolean = false) {
        // Order matters: caches are cleared and push is disabled, the four login values are read,
        // settings are wiped and the login values written back, then the login activity starts and
        // this one finishes.
        DLOG.i("%s [logoutAction]", TAG)

        /* キャッシュ削除 */
        IfCacheManager.getInstance().deleteAllCache()
        ItemUtil.deleteUnderItems(DirPathUtil.getCacheRootDirectory())
        // Removes the older cache location as well as the current cache root.
        ItemUtil.delete(File(DirPathUtil.getCacheRootPath_Old("")))

        if (isWebError) {
            // Read by createLayout on the next start, which clears the web view cache once and
            // resets the flag to "0".
            PrefSystemUtil.save(PrefSystemUtil.SysConst.WEB_VIEW_CACHE_CLEAR_FLG, "1")
        }

        // Passes true as the second argument, where startup passes only the tag.
        PushValid().requestPushValid(TAG, true)

        /* ログイン情報のみ残して設定を初期化 */
        val loginName = PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_NAME)
        val loginCompany = PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_COMPANY)
        // The password is read decrypted and saved again with saveEncrypt, so it is stored the
        // same way as before removeAll.
        val loginPassword = PrefSettingUtil.loadDecrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD)
        val loginId = PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_ID)
        // Every other setting, such as folder sort order or server port values, is lost here.
        PrefSettingUtil.removeAll()
        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_NAME, loginName)
        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_COMPANY, loginCompany)
        PrefSettingUtil.saveEncrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD, loginPassword)
        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_ID, loginId)

        /* ログイン画面へ遷移 */
        startActivity(Intent(mContext, LoginActivity::class.java))
        // activity is null-checked because the fragment may already be detached when logout is
        // triggered.
        activity?.finish()
    }

    /**
     * リモートデスクトップ起動
     */
    private fun startRemoteDesktop(macAddress: String) {
        val userName = PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_NAME)
        val passwd = PrefSettingUtil.loadDecrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD)
        val ddns = PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_DDNS)
        val port = PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_PORT)
        try {
            val key = DES3Util.cryptKey()

            // パスワードとMACアドレスを暗号化
            val loginData = DES3Util.encode(
                StringBuilder(passwd).append(",").append(URLDecoder.decode(macAddress, "UTF-8")).toString(),
                key
            )

            val urlStr = "https://" + ddns + ":" + port + "/radix/LoginAttestRemote.page?user_name=" + userName +
                    "&login_data=" + loginData

            val uri = Uri.parse(urlStr)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            // Any failure while encoding or starting the viewer is only printed; the user sees no
            // message.
            e.printStackTrace()
        }
    }

    /**
     * API-Interface-Method
     */
    /**
     * 共通API通信レスポンス受信
     *
     * @param resultId レスポンス機能識別
     * @param args      受信データ
     */
    override fun didFinishedChildResponse(resultId: Int, vararg args: Any?) {
        // Handles two results. SELECT_MYFOLDER asks for confirmation and then downloads into the
        // chosen folder. SELECT_UPLOAD_FILE uploads the chosen file using the stored alert.
        DLOG.i("[didFinishedChildResponse] %s", resultId)

        /* シェアフォルダ選択結果受信 */
        if (resultId == ConstChildResponse.SELECT_MYFOLDER.get()) {
            // args[0] must be a String path; the cast throws otherwise.
            mTargetFolderPath = args[0] as String
            // The MyFolder root path is removed from the front for display. With root
            // "/d/MyFolder" and choice "/d/MyFolder/a/b", the dialog shows "マイフォルダ//a/b". The root
            // path is treated as a regular expression here.
            val path = mTargetFolderPath!!.replaceFirst(
                DirPathUtil.getDocumentsMyFolderDirectory().absolutePath.toRegex(), ""
            )
            // value4 must be the file size in bytes as a decimal string; toLong throws on anything
            // else.
            val loadSize = mDownloadParam!!.value4.toLong()
            val messageBuilder = StringBuilder()
            messageBuilder.append("ダウンロードを行いますか？\n\n")
                .append("【マイフォルダ】　").append("マイフォルダ/")
                .append(path)
                .append("\n").append("【サイズ　　　】　約")
                .append(ItemUtil.getFormatSizeString(loadSize, false))
                .append("\n")
            // Sizes above 2,000,000 bytes add a note that the transfer may take over five minutes;
            // exactly 2,000,000 bytes does not.
            if (loadSize > 2000000) {
                messageBuilder.append("\n\n※ WiFi や LET 以外では５分以上の時間がかかる可能性があります。")
            }
            // ダウンロード確認メッセージダイアログ表示
            showMessageConfirmDialog(
                messageBuilder.toString(), {
                // Runs only when the user confirms. The dialog's other outcome does nothing, so no
                // download starts.
                requestDownload(
                    IFIdentify.DownloadShareDlFolder,
                    mDownloadParam!!,
                    mTargetFolderPath!!
                )
            })
        } else if (resultId == ConstChildResponse.SELECT_UPLOAD_FILE.get()) {
            // アップロード時
            mHandler.postDelayed({
                // Waits 500 ms before uploading. Customer alerts use the two-step customer upload,
                // and every other value1 uses the attachment upload.
                if (mDownloadParam!!.value1.equals("customer")) {
                    requestCustomerAttachedUpload(IFIdentify.UploadAttached, mDownloadParam!!, args[0] as String)
                } else {
                    requestAttachedUpload(IFIdentify.UploadAttached, mDownloadParam!!, args[0] as String)
                }
            }, 500)
        }
    }

    /**
     * ダウンロード処理
     */
    private fun requestDownload(
        identify: IFIdentify,
        scriptParam: ScriptParameterDto,
        dstPath: String
    ) {
        // Downloads one shared-folder file through FileDownloadM, using value3 as the server path,
        // and then hands the resulting temporary file to the handler that identify selects.
        DLOG.i("%s [requestDownload]", TAG)

        /* クルクル表示 */
        val message =
            if (identify === IFIdentify.DownloadSharePreview || identify === IFIdentify.DownloadAttachedPreview)
                "読込中..."
            else
                "ダウンロード..."
        // Preview downloads are labeled as loading and all others as downloading. The progress bar
        // receives updates through onProgressTask.
        showProgress(activity, message)

        // target_path is the server-side path from value3. is_thumbnail is sent empty, so the full
        // file is requested.
        val paramMap = HashMap<String, String>()
        paramMap["target_path"] = scriptParam.value3
        paramMap["is_thumbnail"] = ""

        object : FileDownloadM() {
            override fun onProgressTask(progress: Int) {
                setValueProgress(progress)
            }

            override fun onPostExecute(result: ResultResponse?) {
                try {
                    // クルクルを止める
                    dismissProgress()

                    // A null result throws at the !!, lands in the catch and shows the generic
                    // download error. A result of "-1" shows the server's own message instead.
                    if (result!!.result == "-1") {
                        // メッセージ表示
                        showMessageErrorDialog(result.message)
                    } else {
                        // 正常応答であれば、 シェアファイル取得
                        var downMessage = R.string.message_download
                        // Preview changes the toast to the loading message. The other three
                        // branches keep the download message, and an identify outside the four
                        // gets the toast with no file action.
                        if (identify === IFIdentify.DownloadSharePreview) {
                            downMessage = R.string.message_loading

                            // responseData is used as the local path of the downloaded temporary
                            // file.
                            responseDownloadPreview(result.responseData)
                        } else if (identify === IFIdentify.DownloadShareDlFolder) {
                            // dstPath is the folder chosen in the MyFolder picker; for the other
                            // identifies the caller passes value3, and that value is not used.
                            responseDownloadMyFolder(result.responseData, dstPath)
                        } else if (identify === IFIdentify.DownloadShareDlPhoto) {
                            responseDownloadPhoto(result.responseData)
                        } else if (identify === IFIdentify.DownloadShareDlApp) {
                            responseDownloadApp(result.responseData)
                        }
                        showToast(getString(downMessage))
                    }
                } catch (e: Exception) {
                    dismissProgress()
                    // The error dialog is skipped once the fragment is detached, so a late
                    // callback does not show UI on a missing activity.
                    if (activity != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_download)
                    }
                }
            }
        }.execute("", paramMap, scriptParam, false)
    }

    /**
     * ダウンロード処理（トーク/掲示板/タスク）
     */
    private fun requestAttachedDownload(
        identify: IFIdentify,
        param: ScriptParameterDto
    ) {
        // value1 chooses both the API name and its fields. Every variant sends
        // attached_file_number from value6. An unrecognized value1 leaves api empty and the map
        // empty.
        DLOG.i("%s [requestAttachedDownload]", TAG)

        /* クルクル表示 */
        val message =
            if (identify === IFIdentify.DownloadSharePreview || identify === IFIdentify.DownloadAttachedPreview)
                "読込中..."
            else
                "ダウンロード..."
        // Same labeling rule as requestDownload.
        showProgress(activity, message)

        val paramMap = HashMap<String, String>()
        var api = ""
        when (param.value1) {
            "pmail", "smail" -> {
                // Mail downloads also send the file name (value3), the account (value4) and the
                // mail ID (value5), and mail_div repeats value1 ("pmail" or "smail").
                paramMap["attached_file_name"] = param.value3
                paramMap["mail_div"] = param.value1
                paramMap["account_id"] = param.value4
                paramMap["mail_id"] = param.value5
                paramMap["attached_file_number"] = param.value6

                api = "downloadmailattached"
            }
            "messenger" -> {
                paramMap["message_id"] = param.value4
                paramMap["attached_file_number"] = param.value6

                api = "downloadmessengerattached"
            }
            "noticeboard" -> {
                paramMap["noticeboard_id"] = param.value4
                paramMap["attached_file_number"] = param.value6

                api = "downloadnoticeboardattached"
            }
            "process" -> {
                paramMap["task_id"] = param.value4
                paramMap["attached_file_number"] = param.value6

                api = "downloadtaskattached"
            }
        }

        object : FileDownloadM() {
            override fun onProgressTask(progress: Int) {
                setValueProgress(progress)
            }

            override fun onPostExecute(result: ResultResponse?) {
                try {
                    // クルクルを止める
                    dismissProgress()

                    if (result!!.result == "-1") {
                        // メッセージ表示
                        showMessageErrorDialog(result.message)
                    } else {
                        // 正常応答であれば、 シェアファイル取得
                        var downMessage = R.string.message_download
                        if (identify === IFIdentify.DownloadSharePreview) {
                            downMessage = R.string.message_loading

                            responseDownloadPreview(result.responseData)
                        } else if (identify === IFIdentify.DownloadShareDlFolder) {
                            // Attachments saved to the folder always go to the MyFolder root;
                            // there is no folder picker in this path.
                            responseDownloadMyFolder(result.responseData, DirPathUtil.getDocumentsMyFolderDirectory().absolutePath)
                        } else if (identify === IFIdentify.DownloadShareDlPhoto) {
                            responseDownloadPhoto(result.responseData)
                        } else if (identify === IFIdentify.DownloadShareDlApp) {
                            responseDownloadApp(result.responseData)
                        }
                        showToast(getString(downMessage))
                    }
                } catch (e: Exception) {
                    dismissProgress()
                    if (activity != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_download)
                    }
                }
            }
        }.execute(api, paramMap, mDownloadParam!!)
    }

    /**
     * ダウンロード処理（顧客/GIS）
     */
    private fun requestCustomerAttachedDownload(
        identify: IFIdentify,
        param: ScriptParameterDto
    ) {
        /* クルクル表示 */
        val message =
            if (identify === IFIdentify.DownloadSharePreview || identify === IFIdentify.DownloadAttachedPreview)
                "読込中..."
            else
                "ダウンロード..."
        // Uses the indicator rather than the percentage progress bar, because this request reports
        // no progress.
        showIndicator(activity, message)

        // value5 is a signed URL that is fetched as-is through the aws-type client, which is built
        // with no extra parameters.
        val signedUrl = param.value5

        RetrofitClientApp(RetrofitClientApp.Type.aws, HashMap()).getRetrofit()
            .create(NetworkIFService::class.java)
            .downloadFileAws(signedUrl).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                    try {
                        dismissIndicator()

                        // A non-2xx response or an empty body shows the download error; no file is
                        // written in that case.
                        if (response!!.isSuccessful && response.body() != null) {
                            // The local name comes from value3, placed inside the temporary cache
                            // directory.
                            val fileName = ItemUtil.getFileName(param.value3)
                            val tmpDir = DirPathUtil.getCacheTmpDirectory()
                            val tempFile = File(tmpDir, fileName)
                            // A name that resolves outside the temporary directory, such as
                            // "../x", throws here. The catch turns that into the generic download
                            // error before anything is written.
                            if (!isInsideDirectory(tempFile, tmpDir)) {
                                throw IOException("Invalid file name: $fileName")
                            }
                            // The whole body is copied to disk inside the callback before the file
                            // is handed on; an earlier file with the same name is overwritten.
                            writeStreamToDisk(response.body()!!.byteStream(), tempFile)

                            // 正常応答であれば、 シェアファイル取得
                            var downMessage = R.string.message_download
                            if (identify === IFIdentify.DownloadSharePreview) {
                                downMessage = R.string.message_loading

                                // Unlike the FileDownloadM paths, the handlers here get the path
                                // of the file just written.
                                responseDownloadPreview(tempFile.absolutePath)
                            } else if (identify === IFIdentify.DownloadShareDlFolder) {
                                responseDownloadMyFolder(tempFile.absolutePath, DirPathUtil.getDocumentsMyFolderDirectory().absolutePath)
                            } else if (identify === IFIdentify.DownloadShareDlPhoto) {
                                responseDownloadPhoto(tempFile.absolutePath)
                            } else if (identify === IFIdentify.DownloadShareDlApp) {
                                responseDownloadApp(tempFile.absolutePath)
                            }
                            showToast(getString(downMessage))
                        } else {
                            showMessageErrorDialog(R.string.error_message_download)
                        }
                    } catch (e: Exception) {
                        DLOG.e(e, "[requestCustomerAttachedDownload]")

                        dismissIndicator()
                        if (activity != null && isAdded) {
                            showMessageErrorDialog(R.string.error_message_download)
                        }
                    }
                }

                // Transport failures such as timeouts end with the same generic error as a bad
                // response.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    DLOG.e(t, "[requestCustomerAttachedDownload]")

                    dismissIndicator()
                    if (activity != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_download)
                    }
                }
            })
    }

    /**
     * ファイルが指定フォルダ配下にあるか判定
     */
    private fun isInsideDirectory(file: File, dir: File): Boolean {
        // The separator is appended so that a sibling with a longer name does not pass. With dir
        // "/c/tmp", "/c/tmp2/a" fails because it does not start with "/c/tmp/", and the directory
        // itself also fails. Canonical paths resolve ".." and symbolic links before the
        // comparison.
        val basePath = dir.canonicalPath + File.separator
        return file.canonicalPath.startsWith(basePath)
    }

    /**
     * ストリームをファイルへ書き出す
     */
    private fun writeStreamToDisk(inputStream: InputStream, tempOutputFile: File) {
        // Opened with append false, so an existing file is truncated. use closes the output stream
        // even when copying throws, but the input stream is left to the caller.
        FileOutputStream(tempOutputFile, false).use { outputStream ->
            inputStream.copyTo(outputStream)
        }
    }

    /**
     * Ressponse-Method
     */
    /**
     * 共有ファイルプレビュー
     */
    private fun responseDownloadPreview(tempFile: String) {
        // Does nothing when there is no context. An error is shown only when ItemUtil.fileOpen
        // reports it could not open the file.
        mContext?.let { context ->
            if (!ItemUtil.fileOpen(context, tempFile)) {
                showMessageErrorDialog(R.string.error_message_no_disp)
            }
        }
    }

    /**
     * 共有ファイルマイフォルダ保存
     */
    private fun responseDownloadMyFolder(tempFile: String, dstPath: String) {
        // The target File comes from renameSameNameFile for the source name inside dstPath, and
        // the temporary file is then moved or copied to it.
        try {
            val srcFile = File(tempFile)
            val dstFile = File(dstPath)

            // 新しい名前を含むファイルオブジェクト（ファイル名重複時）
            val renameFile = ItemUtil.renameSameNameFile(srcFile, dstFile)

            // ファイルコピー
            ItemUtil.fileMoveCopy(srcFile, renameFile)
        } catch (e: IOException) {
            // IOException and any other exception are logged with both paths and show the same
            // MyFolder error.
            DLOG.e(e, "[responseDownloadMyFolder] %s|%s", tempFile, dstPath)
            showMessageErrorDialog(R.string.error_message_download_myfolder)
        } catch (e: Exception) {
            DLOG.e(e, "[responseDownloadMyFolder] %s|%s", tempFile, dstPath)
            showMessageErrorDialog(R.string.error_message_download_myfolder)
        }
    }

    /**
     * 共有ファイルフォト保存
     */
    private fun responseDownloadPhoto(tempFile: String) {
        try {
            val srcFile = File(tempFile)
            val dstFile = File(DirPathUtil.getPhotoHomePath())

            // listFiles returns null when the photo path does not exist, is not a directory or
            // cannot be read. In that case nothing is copied and an error is shown.
            if (dstFile.listFiles() != null) {
                // 新しい名前を含むファイルオブジェクト（ファイル名重複時）
                val renameFile = ItemUtil.renameSameNameFile(srcFile, dstFile)

                // ファイルコピー
                ItemUtil.fileMoveCopy(srcFile, renameFile)

                // メディアスキャン対象パス
                val path = arrayOf(renameFile.absolutePath)

                // メディアスキャン
                MediaUtil.addFiles(mContext!!, path)
            } else {
                // Logs the missing photo folder path before showing the photo-save error.
                DLOG.e("%s [responseDownloadPhoto] フォルダNull %s", TAG, dstFile.absolutePath)
                showMessageErrorDialog(R.string.error_message_download_photo)
            }
        } catch (e: IOException) {
            DLOG.e(e, "%s [responseDownloadPhoto]", TAG)
            showMessageErrorDialog(R.string.error_message_download_photo)
        }
    }

    /**
     * 共有ファイルアプリ保存
     */
    private fun responseDownloadApp(tempFile: String) {
        // Shares the file through a content URI from the app's FileProvider authority, so other
        // apps can receive it through a chooser.
        try {
            val srcFile = File(tempFile)

            // ファイルのURI
            var uri: Uri?
            try {
                // getUriForFile throws IllegalArgumentException when the file is outside the
                // provider's configured paths. That case is logged, and the method then ends with
                // no message to the user.
                uri = FileProvider.getUriForFile(
                    App.context,
                    "jp.ad.radix.ac.fileprovider",
                    srcFile
                )
            } catch (e: IllegalArgumentException) {
                DLOG.d(e)
                uri = null
            }

            if (uri != null) {
                // ファイルMimeType
                val mimeType = ExtensionUtil.getMimeType(srcFile.extension)

                // 送信Intentクリエイト
                val intent = Intent() // 送信用
                // ACTION_SEND with EXTRA_STREAM carries the single file. The MIME type from the
                // file extension limits which apps the chooser lists.
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_STREAM, uri)

                // Mimeセット
                intent.type = mimeType

                // ピッカー(選択用のchooser)で表示
                startActivity(
                    Intent.createChooser(
                        intent,
                        resources.getText(R.string.message_to_send)
                    )
                )
            }
        } catch (e: IOException) {
            // Only IOException is caught here, and it shows the other-app error.
            DLOG.e(e, "%s [responseDownloadApp]", TAG)
            showMessageErrorDialog(R.string.error_message_download_other)
        }
    }

    /**
     * ファイルアップロード
     */
    private fun requestAttachedUpload(
        identify: IFIdentify,
        param: ScriptParameterDto,
        targetFilePath: String
    ) {
        // The API name and form fields depend on value1. Mail uploads do not set the attached_file
        // field, while the other three send the bare file name.
        DLOG.i("%s [requestAttachedUpload]", TAG)

        /* クルクル表示 */
        val message = "読込み中..."
        // The bar is filled through onProgressUpdate while the multipart body is sent.
        showProgress(activity, message)

        val paramMap = HashMap<String, String>()
        var api = ""
        // An unrecognized value1 leaves api empty and sends an empty parameter map.
        when (param.value1) {
            "pmail", "smail" -> {
                paramMap["mail_div"] = param.value1
                paramMap["account_id"] = param.value4
                paramMap["mail_id"] = param.value5

                api = "uploadmailattached"
            }
            "messenger" -> {
                paramMap["user_id"] = param.value4
                paramMap["group_id"] = param.value5
                paramMap["attached_file"] = File(targetFilePath).name

                api = "uploadmessengerattached"
            }
            "noticeboard" -> {
                paramMap["noticeboard_id"] = param.value4
                paramMap["attached_file"] = File(targetFilePath).name

                api = "uploadnoticeboardattached"
            }
            "process" -> {
                paramMap["task_id"] = param.value4
                paramMap["attached_file"] = File(targetFilePath).name

                api = "uploadtaskattached"
            }
        }

        // The cloud-type client is built from paramMap, and its getUploadParams and
        // getUploadMultipart supply the form parts.
        val app = RetrofitClientApp(RetrofitClientApp.Type.cloud, paramMap)

        // This fragment is passed as the upload callback, so the bytes sent by the multipart body
        // drive setValueProgress through onProgressUpdate.
        val request = app.getRetrofit().create(NetworkIFService::class.java)
            .getAttachedUploadFile(
                api,
                app.getUploadParams(),
                app.getUploadMultipart(this, "attached_file", targetFilePath)
            )
        DLOG.i("%s [requestAttachedUpload] %s", TAG, request.request().url().toString())

        // The response is handled by AttachedUploadCallback, which gets this fragment.
        request.enqueue(AttachedUploadCallback(this))
    }

    /**
     * ファイルアップロード（顧客/GIS）
     */
    private fun requestCustomerAttachedUpload(
        identify: IFIdentify,
        param: ScriptParameterDto,
        targetFilePath: String
    ) {
        // Runs in two steps. First it registers the attachment by sending copeId (value4), custId
        // (value5), the file name and the MIME type. If the XML reply holds a signed URL, it then
        // uploads the file body to that URL.
        DLOG.i("%s [requestCustomerAttachedUpload]", TAG)

        /* クルクル表示 */
        val message = "読込み中..."
        showProgress(activity, message)

        val file = File(targetFilePath)

        val paramMap = HashMap<String, String>()
        paramMap["copeId"] = param.value4
        paramMap["custId"] = param.value5
        paramMap["attachedFile"] = file.name
        // The MIME type is worked out from the file extension only, and the same lookup is
        // repeated for the second step.
        paramMap["attachedFileType"] = ExtensionUtil.getMimeType(file.extension)

        val app = RetrofitClientApp(RetrofitClientApp.Type.cloud, paramMap)

        val request = app.getRetrofit().create(NetworkIFService::class.java)
            .getCustomerUpdate(
                app.getParams()
            )
        DLOG.i("%s [requestCustomerAttachedUpload] %s", TAG, request.request().url().toString())

        request.enqueue(object : Callback<String> {
            override fun onResponse(
                call: Call<String>,
                resp: Response<String>?
            ) {
                try {
                    // クルクルを止める
                    dismissProgress()

                    if (resp!!.isSuccessful) {
                        setValueProgress(10)

                        DLOG.d("[requestCustomerAttachedUpload] %s", resp.body().toString())

                        // The body is parsed with CustomerAttachedXml; a parse failure or a null
                        // body throws into the catch below and shows the upload error.
                        val response = CustomerAttachedXml.toResponse(resp.body()!!)
                        // An empty signed URL ends the flow here with no message. Otherwise the
                        // copeId from the reply, not the request value, is passed on.
                        if (!TextUtils.isEmpty(response.signedUrl)) {
                            requestCustomerAwsUpload(param, targetFilePath, response.signedUrl, response.copeId)
                        }
                    } else {
                        showMessageErrorDialog(R.string.error_message_upload)
                    }
                } catch (e: Exception) {
                    DLOG.e(e, "[requestCustomerAttachedUpload]")

                    // クルクルを止める
                    dismissProgress()
                    if (activity != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_upload)
                    }
                }
            }

            // Network failures of the first step show the upload error when the fragment is still
            // attached.
            override fun onFailure(call: Call<String>, t: Throwable) {
                DLOG.e(t, "[requestCustomerAttachedUpload]")

                // クルクルを止める
                dismissProgress()
                if (activity != null && isAdded) {
                    showMessageErrorDialog(R.string.error_message_upload)
                }
            }
        })
    }

    /**
     * ファイルアップロード（顧客/GIS）
     */
    private fun requestCustomerAwsUpload(
        param: ScriptParameterDto,
        targetFilePath: String,
        awsUrl: String,
        copeId: String
    ) {
        // Sends the raw file as the request body to the signed URL, with the same MIME type as its
        // content type.
        DLOG.i("%s [requestCustomerAwsUpload]", TAG)

        val file = File(targetFilePath)
        val mimeType = ExtensionUtil.getMimeType(file.extension)
        val reqBody = RequestBody.create(MediaType.parse(mimeType), file)

        val retrofit = RetrofitClientApp(RetrofitClientApp.Type.aws, HashMap())
            .getRetrofit()

        val call = retrofit.create(NetworkIFService::class.java)
            .uploadFileAws(mimeType, awsUrl, reqBody)
        DLOG.i("%s [requestAttachedUpload] %s", TAG, call.request().url().toString())

        // The callback receives copeId and the file, so it can finish the customer record after
        // the upload.
        call.enqueue(CustomerAwsUploadCallback(this, copeId, file))
    }

    /**
     * レギュラーAPI通信 - ALRIT接続テスト
     */
    private fun requestAlritConnect() {
        DLOG.i("%s [requestAlritConnect]", TAG)

        // Company login IDs starting with "G" skip the connection check entirely.
        if (PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_COMPANY).startsWith("G")) {
            return
        }

        val paramMap = HashMap<String, String>()
        var result = ""
        paramMap["target_path"] = ""

        try {
            // The oldAlrit-type client lists the share folder root (empty target_path) as a
            // reachability check.
            val app = RetrofitClientApp(RetrofitClientApp.Type.oldAlrit, paramMap)

            val request = app.getRetrofit().create(NetworkIFService::class.java)
                .getShareFolderList(
                    app.getParams()
                )
            DLOG.i("%s [requestAlritConnect] %s", TAG, request.request().url().toString())

            // The result is handled by AlritConnectCallback, which receives nothing from this
            // fragment.
            request.enqueue(AlritConnectCallback())
        } catch (e: IllegalArgumentException) {
            DLOG.e(e, "%s [requestAlritConnect1] warn", TAG)
            // A dialog appears only when building the request failed with a message starting
            // "Illegal URL", and then it shows the DDNS error. Other IllegalArgumentExceptions and
            // all other exceptions are only logged.
            val message = e.localizedMessage
            if (message.startsWith("Illegal URL")) {
                result = getString(R.string.error_message_network_ddns)
            }
            if (activity != null && isAdded && result.isNotEmpty()) {
                showMessageErrorDialog(result)
            }
        } catch (e: Exception) {
            DLOG.e(e, "%s [requestAlritConnect2] warn", TAG)
        }
    }

    /**
     * ProgressBar表示
     */
    override fun onProgressUpdate(percentage: Int) {
        // Receives upload percentages from the multipart body and forwards them to the progress
        // bar that the upload methods opened.
        setValueProgress(percentage)
    }

    /**
     * Only logs; upload errors are reported by the request callbacks instead.
     */
    override fun onError() {
        DLOG.d("onError--------")
    }

    /**
     * Only logs; the progress bar is closed by the response callbacks, not here.
     */
    override fun onFinish() {
        DLOG.d("onFinish--------")
    }

    /**
     * 汎用オブジェクト
     */
    companion object {
        /* テロップ */
        val TAG = WebMainVC::class.java.simpleName

        /* 非想定ページ（これを含む場合クルクル管理） */
        private val pageList = arrayListOf(
            "MobileAutoLogin.page",
            "PowermailInit.page",
            "ShareFolderList.page",
            "RemoteDesktopList.page"
        )

        /**
         * コンストラクタ
         */
        fun newInstance(fragmentIndex: Int): WebMainVC {
            // The index is stored as a string under FRAGMENT_TAG, which is the value toString
            // reads back.
            val webMainVC = WebMainVC()
            val bundle = Bundle()
            bundle.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            webMainVC.arguments = bundle

            return webMainVC
        }
    }

}
