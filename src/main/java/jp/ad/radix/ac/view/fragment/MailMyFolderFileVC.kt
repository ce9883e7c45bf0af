/*
 * Hosts a mail attachment web page inside a fragment and connects it to native file operations.
 * onCreateView inflates one of two layouts, chosen by SDK level, only once, and createLayout wraps
 * the matching web view and loads the page built by the url getter. The page talks back through
 * alert messages. onJsAlert parses each one into a ScriptParameterDto, stores it in
 * mDownloadParam, and routes it to navigation, attachment download or attachment upload. Child
 * screens report back through didFinishedChildResponse, which reads that stored parameter, so a
 * pmail or smail alert must come before those results.
 */
package jp.ad.radix.ac.view.fragment

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.io.File
import java.io.IOException
import java.net.URLEncoder

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.constant.ConstChildResponse
import jp.ad.radix.ac.model.dto.ScriptParameterDto
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.ProgressRequestBody
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.serverinterface.response.ResultResponse
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ItemUtil
import jp.ad.radix.ac.model.utility.MediaUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.view.custom.WebView.OrgWebView
import jp.ad.radix.ac.view.custom.WebView.WebViewListener
import jp.ad.radix.ac.view.custom.WebView.WebViewProtocol
import jp.ad.radix.ac.view.custom.WebView.XWebView
import jp.ad.radix.ac.viewModel.fragment.FileDownloadM

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives page events as the WebViewListener, and receives upload progress as the UploadCallbacks
 * passed to the multipart builder in requestAttachedUpload.
 */
class MailMyFolderFileVC : BaseFragment(), WebViewListener, ProgressRequestBody.UploadCallbacks {

    enum class IFIdentify {
        downloadSharePreview,
        downloadShareDlFolder,
        downloadShareDlPhoto,
        downloadAttachedPreview,
        downloadAttachedDlFolder,
        downloadAttachedDlPhoto,
        downloadOtherApp,
        uploadAttached
    }

    /**
     * Holds the most recent pmail or smail alert parameters, which later downloads, uploads and
     * child results read through non-null assertions.
     */
    private var mDownloadParam: ScriptParameterDto? = null
    /**
     * Kept across onCreateView calls, so a recreated view reuses the same layout and web view
     * instead of loading the page again.
     */
    protected var mHoldLayoutView: View? = null
    /**
     * Set when a load fails and cleared when a page starts, so a failed load never schedules the
     * delayed indicator dismissal.
     */
    private var mIsLoadErrorFlg = false
    /**
     * True while a delayed indicator dismissal is pending, so repeated page-finished events
     * schedule it only once.
     */
    private var mIsStopProgressFlg = false
    /**
     * Debounce flag for back presses, cleared one second after it is set.
     */
    private var mIsTimerFlg = false
    /**
     * Set to 100 when an upload response succeeds, so the progress bar shows as complete.
     */
    var mProgressCount: Int = 0
    /**
     * Absolute folder path picked in the My Folder selector, which is the destination for
     * requestDownload.
     */
    private var mTargetFolderPath: String? = null
    /**
     * Assigned only in createLayout, which onCreateView calls before the resume, pause and destroy
     * callbacks use it.
     */
    private lateinit var mWebView: WebViewProtocol

    private val mIsGoBackValid = true
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private val mHandler = Handler()
    /**
     * File uploaded when the page sends inputInitAttached; it is empty when the argument is
     * missing.
     */
    private var mTargetFilePath = ""

    override fun toString(): String {
        // Produces a name such as "MailMyFolderFileVC#3", where 3 is the fragment index stored by
        // newInstance; it throws if no arguments were set.
        return this::class.java.simpleName + "#" + arguments!!.getString(Const.FRAGMENT_TAG.get())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)

        mTargetFilePath = arguments!!.getString("targetFilePath") ?: ""

        // The indicator and the page load happen only the first time a view is built.
        if (mHoldLayoutView == null) {
            // Posted so the indicator is shown from the handler's queue instead of inside the
            // view-creation call.
            mHandler.post { showIndicator(activity, getString(R.string.loading)) }
            // Devices at or above the configured SDK limit get the platform web view layout, and
            // older devices get the alternative layout.
            if (Build.VERSION.SDK_INT >= Integer.parseInt(Const.XWALK_WEB_VERSION_LIMIT.get())) {
                mHoldLayoutView = inflater.inflate(R.layout.fragment_web, container, false)
            } else {
                mHoldLayoutView = inflater.inflate(R.layout.fragment_web2, container, false)
            }
            createLayout()
        }
        return mHoldLayoutView
    }

    override fun onResume() {
        super.onResume()
        mWebView.onResume(url)
        mWebView.evaluateJavascript("on_appli_resume()")
    }

    override fun onPause() {
        mWebView.onPause()
        mWebView.evaluateJavascript("on_appli_pause()")
        super.onPause()
    }

    override fun onDestroy() {
        mWebView.onDestroy()
        super.onDestroy()
    }

    private fun createLayout() {
        // This check must match the one in onCreateView, because each layout holds a different
        // view id and the wrong lookup would find no view.
        mWebView = if (Build.VERSION.SDK_INT >= Integer.parseInt(Const.XWALK_WEB_VERSION_LIMIT.get())) {
            OrgWebView(activity!!, mHoldLayoutView!!.findViewById(R.id.webView))
        } else {
            XWebView(mHoldLayoutView!!.findViewById(R.id.webView2))
        }
        // The listener is registered before loadUrl, so the first page's start, finish and error
        // events reach this fragment.
        mWebView.setListener(this)

        val url = url
        // The query carries the login credentials, so only the page address is logged
        DLOG.d("%s [url] %s", TAG, url.substringBefore("?"))
        mWebView.loadUrl(url)
    }

    override fun onPageStarted(url: String?) {
        // Clearing the error at each page start lets a successful reload dismiss the indicator
        // again.
        mIsLoadErrorFlg = false
    }

    override fun onPageFinished(url: String?) {
        // The indicator closes one second after a clean finish; both flags are reset inside the
        // delayed block so that a later load can repeat this.
        if (!mIsStopProgressFlg && !mIsLoadErrorFlg) {
            mHandler.postDelayed({
                dismissIndicator()
                mIsStopProgressFlg = false
                mIsLoadErrorFlg = false
            }, 1000)
            mIsStopProgressFlg = true
        }
    }

    override fun onReceivedError(errorCode: Int, url: String?) {
        mIsLoadErrorFlg = true
        dismissIndicator()
        // When the dialog is dismissed, the back handling runs and asks the page to perform its
        // own back action.
        showMessageErrorDialog(R.string.error_message_network_error) { isBackPressedFragment() }
    }

    override fun onJsAlert(message: String): Boolean {
        DLOG.i("%s [onJsAlert] %s", TAG, message)
        // Messages that begin with "|" are reported as not handled and are left to the caller.
        if (message.indexOf("|") == 0) {
            return false
        }
        val dto = ScriptParameterDto(message)
        // value1 names the area, value2 the action and value3 to value6 the action's data.
        if (dto.value1 == "pmail" || dto.value1 == "smail") {
            mDownloadParam = dto
            if (dto.value2 == "attached") {
                // If the file permission check fails, nothing is opened.
                if (checkPermission("file")) {
                    if (dto.value3 == "1") {
                        // value3 "1" opens the My Folder file picker and "2" opens the photo
                        // picker; any other value opens nothing.
                        proceedToNextScreen(SelectMyFolderFileVC.newInstance(upFragmentIndex()!!, "", 1))
                    } else if (dto.value3 == "2") {
                        proceedToNextScreen(SelectPhotoFileVC.newInstance(upFragmentIndex()!!))
                    }
                }

            } else if (dto.value2 == "attachedDownload") {
                // The preview identifier opens the file after download, and the folder identifier
                // saves it into the My Folder root.
                requestAttachedDownload(WebMainVC.IFIdentify.DownloadSharePreview, dto)

            } else if (dto.value2 == "attachedDownloadToFolder") {
                requestAttachedDownload(WebMainVC.IFIdentify.DownloadShareDlFolder, dto)

            } else if (dto.value2 == "inputInitAttached") {
                // Uploads the file path given at creation, using the parameters stored just above.
                requestAttachedUpload(WebMainVC.IFIdentify.UploadAttached, mDownloadParam!!, mTargetFilePath)

            } else if (dto.value2 == "inputInitClose") {
                onBackPressedFragment()
            }

        } else if (dto.value1 == "common") {
            // A "common" message always goes back, whatever its other values are.
            onBackPressedFragment()
        }
        // Every message that does not begin with "|" counts as handled, even when nothing matched.
        return true
    }

    protected val url: String
        get() {
            // The millisecond timestamp makes each load's query string different.
            val time = System.currentTimeMillis().toString()
            // The server address comes from system preferences, and the login values come from
            // settings with the password decrypted; the three login values are URL-encoded but the
            // uuid is not.
            return PrefSystemUtil.load(PrefSystemUtil.SysConst.CURRENT_SERVER) + "/gwneo/webmobile/pmail/MailDetailInputInit.page" +
                    "?companyLoginId=" + URLEncoder.encode(PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_COMPANY), "UTF-8") +
                    "&loginId=" + URLEncoder.encode(PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_NAME), "UTF-8") +
                    "&password=" + URLEncoder.encode(PrefSettingUtil.loadDecrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD), "UTF-8") +
                    "&uuid=" + PrefSystemUtil.load(PrefSystemUtil.SysConst.UUID) +
                    "&screen=myfolder" +
                    "&unique=" + time
        }

    override fun isBackPressedFragment(): Boolean {
            // The first call runs the page's back action and sets a one-second window; calls
            // inside that window do nothing, and both paths return true so the host does not pop
            // the fragment.
            if (!mIsTimerFlg) {
                if (mIsGoBackValid) {
                    mWebView.evaluateJavascript("android_back_action();")
                    mIsTimerFlg = true
                    Handler().postDelayed({ mIsTimerFlg = false }, 1000)
                } else {
                    return false
                }
            }
            return true
        }

    override fun didFinishedChildResponse(resultId: Int, vararg args: Any?) {
        DLOG.i("%s [didFinishedChildResponse] %s", TAG, resultId)
        if (resultId == ConstChildResponse.SELECT_MYFOLDER.get()) {
            // args[0] is the absolute path of the folder that was chosen.
            mTargetFolderPath = args[0] as String
            // The My Folder root path is used as a pattern, so for example root "/r/MyFolder" and
            // choice "/r/MyFolder/docs" leave "/docs" for display.
            val regex = Regex(DirPathUtil.getDocumentsMyFolderDirectory().absolutePath)
            val replaced = mTargetFolderPath!!.replaceFirst(regex, "")
            // value4 is read as a byte count; a non-numeric value throws NumberFormatException.
            val size = mDownloadParam!!.value4.toLong()
            val builder = StringBuilder()
            builder.append("ダウンロードを行いますか？\n\n")
            builder.append("【マイフォルダ】　").append("マイフォルダ/").append(replaced).append("\n")
            builder.append("【サイズ　　　】　約").append(ItemUtil.getFormatSizeString(size, false)).append("\n")
            // A size above 2,000,000 bytes adds a warning line about long transfer times.
            if (size > 2000000) {
                builder.append("\n\n※ WiFi や LET 以外では５分以上の時間がかかる可能性があります。")
            }
            showMessageConfirmDialog(builder.toString(),
                    {
                        // The download starts only when the user confirms.
                        requestDownload(WebMainVC.IFIdentify.DownloadShareDlFolder, mDownloadParam!!, mTargetFolderPath!!)
                    })

        } else if (resultId == ConstChildResponse.SELECT_UPLOAD_FILE.get()) {
            // args[0] is the path of the file chosen in the picker.
            requestAttachedUpload(WebMainVC.IFIdentify.UploadAttached, mDownloadParam!!, args[0] as String)
        }
    }

    // ファイルダウンロード
    @Suppress("LocalVariableName")
    private fun requestDownload(identify: WebMainVC.IFIdentify, scriptParam: ScriptParameterDto, dstPath: String) {
        DLOG.i("%s [requestDownload]", TAG)
        showProgress(activity, "ダウンロード")
        val requestParams = HashMap<String, String>()
        // value3 is sent as the server-side target path; the empty API name passed to execute is
        // resolved inside FileDownloadM.
        requestParams["target_path"] = scriptParam.value3
        requestParams["is_thumbnail"] = ""

        // FileDownloadM reports progress into the progress dialog and hands the final result to
        // onPostExecute.
        object : FileDownloadM() {
            override
            fun onProgressTask(progress: Int) {
                setValueProgress(progress)
            }

            override fun onPostExecute(result: ResultResponse?) {
                val MSG_ID_DOWN = R.string.message_download
                val MSG_ID_PREVIEW = R.string.message_loading

                try {
                    dismissProgress()

                    // A result of "-1" shows the server's message. A null result throws here and
                    // is caught below, where it shows the generic download error.
                    if (result!!.result == "-1") {
                        showMessageErrorDialog(result.message)
                    } else {
                        var msgId = MSG_ID_DOWN

                        // The identifier chooses where the temp file goes; only a preview changes
                        // the toast to the loading message.
                        if (identify == WebMainVC.IFIdentify.DownloadSharePreview) {
                            msgId = MSG_ID_PREVIEW
                            responseDownloadPreview(result.responseData)

                        } else if (identify == WebMainVC.IFIdentify.DownloadShareDlFolder) {
                            responseDownloadMyFolder(result.responseData, dstPath)

                        } else if (identify == WebMainVC.IFIdentify.DownloadShareDlPhoto) {
                            responseDownloadPhoto(result.responseData)
                        }
                        showToast(getString(msgId))
                    }

                } catch (e: Exception) {
                    dismissProgress()
                    // The dialog is shown only while the fragment is still attached, because the
                    // callback can arrive after it has been removed.
                    if (activity != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_download)
                    }
                }

            }
        }.execute("", requestParams, scriptParam, false)
    }

    // 添付ファイルダウンロード
    @Suppress("LocalVariableName")
    private fun requestAttachedDownload(identify: WebMainVC.IFIdentify, param: ScriptParameterDto) {
        DLOG.i("%s [requestAttachedDownload]", TAG)
        showProgress(activity, "ダウンロード")

        val requestParams = HashMap<String, String>()
        // value1 selects both the API name and the request keys; an unrecognised area leaves the
        // map empty and the API name empty.
        val api: String = when {
            // メール
            param.value1 == "pmail" || param.value1 == "smail" -> {
                requestParams["attached_file_name"] = param.value3
                requestParams["mail_div"] = param.value1
                requestParams["account_id"] = param.value4
                requestParams["mail_id"] = param.value5
                requestParams["attached_file_number"] = param.value6

                "downloadmailattached"
            }

            // メッセンジャー
            param.value1 == "messenger" -> {
                requestParams["message_id"] = param.value4
                requestParams["attached_file_number"] = param.value6

                "downloadmessengerattached"
            }

            // 業務伝達板
            param.value1 == "noticeboard" -> {
                requestParams["noticeboard_id"] = param.value4
                requestParams["attached_file_number"] = param.value6

                "downloadnoticeboardattached"
            }

            // プロセス
            param.value1 == "process" -> {
                requestParams["task_id"] = param.value4
                requestParams["attached_file_number"] = param.value6

                "downloadtaskattached"
            }

            else -> ""
        }

        object : FileDownloadM() {
            override
            fun onProgressTask(progress: Int) {
                setValueProgress(progress)
            }

            override fun onPostExecute(result: ResultResponse?) {
                val MSG_ID_DOWN = R.string.message_download
                val MSG_ID_PREVIEW = R.string.message_loading

                try {
                    dismissProgress()
                    if (result!!.result == "-1") {
                        showMessageErrorDialog(result.message)
                    } else {
                        var msgId = MSG_ID_DOWN

                        if (identify == WebMainVC.IFIdentify.DownloadSharePreview) {
                            msgId = MSG_ID_PREVIEW
                            responseDownloadPreview(result.responseData)

                        } else if (identify == WebMainVC.IFIdentify.DownloadShareDlFolder) {
                            // This path always saves into the My Folder root, unlike
                            // requestDownload, which uses the folder the user chose.
                            responseDownloadMyFolder(result.responseData, DirPathUtil.getDocumentsMyFolderDirectory().absolutePath)

                        } else if (identify == WebMainVC.IFIdentify.DownloadShareDlPhoto) {
                            responseDownloadPhoto(result.responseData)
                        }
                        showToast(getString(msgId))
                    }

                } catch (e: Exception) {
                    dismissProgress()
                    if (activity != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_download)
                    }
                }

            }
        }.execute(api, requestParams, mDownloadParam)
    }

    private fun responseDownloadPreview(tempFile: String) {
        // Without a context nothing happens; the error dialog appears only if ItemUtil cannot open
        // the file.
        if (mContext != null) {
            if (!ItemUtil.fileOpen(mContext!!, tempFile)) {
                showMessageErrorDialog(R.string.error_message_no_disp)
            }
        }
    }

    private fun responseDownloadMyFolder(tempFile: String, dstPath: String) {
        try {
            val srcFile = File(tempFile)
            val dstDir = File(dstPath)

            // ItemUtil picks the destination file in dstDir for the source name, and the temp file
            // is then moved or copied there.
            val dstFile = ItemUtil.renameSameNameFile(srcFile, dstDir)
            ItemUtil.fileMoveCopy(srcFile, dstFile)

        } catch (e: IOException) {
            e.printStackTrace()
            showMessageErrorDialog(R.string.error_message_download_myfolder)
        }

    }

    private fun responseDownloadPhoto(tempFile: String) {
        try {
            val srcFile = File(tempFile)
            val dstDir = File(DirPathUtil.getPhotoHomePath())

            // File.listFiles returns null when the path is not a readable directory, and in that
            // case the photo save is refused.
            if (dstDir.listFiles() != null) {
                val dstFile = ItemUtil.renameSameNameFile(srcFile, dstDir)
                ItemUtil.fileMoveCopy(srcFile, dstFile)

                // Registers the saved file with MediaUtil so that it is indexed as media.
                arrayOf(dstFile.absolutePath).also { MediaUtil.addFiles(mContext!!, it) }

            } else {
                DLOG.e("%s [responseDownloadPhoto] フォルダNull %s", TAG, dstDir.absolutePath)
                showMessageErrorDialog(R.string.error_message_download_photo)
            }

        } catch (e: IOException) {
            DLOG.e(e, "%s [responseDownloadPhoto]", TAG)
            e.printStackTrace()
            showMessageErrorDialog(R.string.error_message_download_myfolder)
        }

    }

    private fun requestAttachedUpload(identify: WebMainVC.IFIdentify, param: ScriptParameterDto, targetFilePath: String) {
        DLOG.i("%s [requestAttachedUpload]", TAG)
        showProgress(activity, "アップロード")

        val requestParams = HashMap<String, String>()
        // Only pmail and smail map to an upload API; any other area sends an empty API name.
        val api: String = when (param.value1) {
            "pmail", "smail" -> {
                requestParams["mail_div"] = param.value1
                requestParams["account_id"] = param.value4
                requestParams["mail_id"] = param.value5

                "uploadmailattached"
            }

            else -> ""
        }

        val retrofitC = RetrofitClientApp(RetrofitClientApp.Type.cloud, requestParams)
        val service = retrofitC.retrofit.create(NetworkIFService::class.java)
        // Passing this fragment as the callback routes the body's progress percentages to
        // onProgressUpdate.
        val call: Call<ResponseBody> = service.getAttachedUploadFile(api, retrofitC.uploadParams, retrofitC.getUploadMultipart(this, "attached_file", targetFilePath))
        DLOG.i("%s [requestAttachedUpload] %s", TAG, call.request().url().toString())

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A non-2xx status is turned into an exception so it shares the error path
                    // with any other failure.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    mProgressCount = 100
                    setValueProgress(mProgressCount)
                    // Tells the page to reload its attachment list so that it includes the
                    // uploaded file.
                    mWebView.evaluateJavascript("javascript:attached_refresh()")

                    // Keeps the full progress bar on screen for half a second before closing it.
                    Handler().postDelayed({ dismissProgress() }, 500)

                } catch (e: Exception) {
                    DLOG.e(e, "%s [requestMailAttachedUpload]", TAG)
                    dismissProgress()
                    if (activity != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_network_alrit_access)
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                DLOG.e(t, "%s [requestMailAttachedUpload]", TAG)
                dismissProgress()
                if (activity != null && isAdded) {
                    showMessageErrorDialog(R.string.error_message_network_alrit_access)
                }
            }
        })
    }

    // プログレス更新
    override fun onProgressUpdate(percentage: Int) {
        // Percentages arrive from ProgressRequestBody while the upload body is being written.
        setValueProgress(percentage)
    }

    override fun onError() {
        DLOG.d(TAG, "onError--------")
    }

    override fun onFinish() {
        DLOG.d(TAG, "onFinish--------")
    }

    companion object {
        val TAG: String = MailMyFolderFileVC::class.java.simpleName

        /**
         * Stores the fragment index under the fragment tag key, which toString reads back, and
         * stores the upload path that onCreateView reads.
         */
        fun newInstance(fragmentIndex: Int, targetFilePath: String): MailMyFolderFileVC {
            val vc = MailMyFolderFileVC()
            val bundle = Bundle()
            bundle.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            bundle.putString("targetFilePath", targetFilePath)
            vc.arguments = bundle
            return vc
        }
    }
}
