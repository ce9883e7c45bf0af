/*
 * Runs the login screen. Credentials come either from the three input fields or from stored
 * settings, and are posted with a push token to the "loginauth" endpoint through Retrofit. The XML
 * reply is parsed, and on success the credentials and server details are saved to preferences
 * before MainActivity starts and the host activity finishes. Control runs from onCreateView to
 * autoLoginAuth, or from the login button to loginAuth and checkInput. Both then go to
 * requestLoginAuthBuffer, requestLoginAuth, setResponseLoginAuth and screenTransition. The mLogin*
 * fields carry the credentials between these steps. The stored LOGIN_AUTH flag is set to "1" on
 * success and "0" on each failure path, and it decides whether the next creation logs in
 * automatically.
 */
package jp.ad.radix.ac.view.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.crashlytics.android.Crashlytics
import com.google.firebase.iid.FirebaseInstanceId
import java.io.IOException
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import javax.net.ssl.SSLException
import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentLoginBinding
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.form.LoginForm
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.serverinterface.response.LoginResponse
import jp.ad.radix.ac.model.serverinterface.xml.LoginXml
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.NetworkUtil
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.view.custom.WebView.WebViewListener
import jp.ad.radix.ac.view.custom.WebView.WebViewProtocol
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also acts as a WebViewListener, whose onPageFinished callback leads to the same screenTransition
 * used after a successful login.
 */
class LoginVC : BaseFragment() , WebViewListener {

    companion object {
        val TAG: String = LoginVC::class.java.simpleName

        /**
         * The index is stored as a string under the Const.FRAGMENT_TAG key, and toString reads it
         * back, so index 3 gives "LoginVC#3". toString therefore needs arguments set as done here.
         */
        fun newInstance(fragmentIndex: Int): LoginVC {
            val vc = LoginVC()
            val args = Bundle()
            args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString()) //遷移時にFragmentIndexを渡す
            vc.arguments = args
            return vc
        }
    }
    override fun toString(): String {
        return StringBuilder(TAG).append("#").append(arguments!!.getString(Const.FRAGMENT_TAG.get())).toString()
    }

    /**
     * Created with the creating thread's looper, so every delayed step posted below runs on that
     * thread. When the fragment is built on the main thread, that is the UI thread.
     */
    internal val mHandler = Handler()
    /**
     * Set while a screen transition scheduled by onPageFinished is pending, so repeated
     * page-finished callbacks schedule it only once.
     */
    private var mMultipleActivation = false
    //Bindingインスタンス
    private var binding: FragmentLoginBinding? = null
    private var mWebView: WebViewProtocol? = null
    /**
     * These fields hold the credentials between input or loading and the request.
     * setResponseLoginAuth saves whatever they hold when the reply arrives.
     */
    private var mLoginCompany = ""
    private var mLoginUser = ""
    private var mLoginPassword = ""

    //region life cycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)
        // The view is inflated and auto login started only on the first call. When the view is
        // recreated, the same root is returned and autoLoginAuth does not run again.
        if (binding == null) {
            //Binding操作
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false)
            //フォームデータの作成
            createLayout()
            //自動ログイン認証
            autoLoginAuth()
        }

        return binding!!.root
    }

    /**
     * Removes any connecting indicator still shown when the fragment stops, for example after the
     * host activity finishes.
     */
    override fun onStop() {
        dismissIndicator()
        super.onStop()
    }
    //endregion

    private fun createLayout() {
        //画面表示の設定
        binding!!.form = LoginForm()
        //キーボードを隠す処理
        binding!!.layout.setOnClickListener { hideKeyBoard() }
        //画面のボタン制御
        binding!!.loginButton.setOnClickListener { loginAuth() }
        binding!!.helpButton.setOnClickListener { proceedToNextScreen(LoginHelpVC.newInstance(upFragmentIndex()!!)) }
        binding!!.serverButton.setOnClickListener { proceedToNextScreen(ServerChangeVC.newInstance(upFragmentIndex()!!)) }
    }

    //region event

    fun autoLoginAuth() {
        // A stored LOGIN_AUTH of "1" marks an earlier successful login, and the stored credentials
        // are reloaded into the fields.
        var flag = PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_AUTH)
        if (flag == "1") {
            //ログイン情報取得
            mLoginCompany = PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_COMPANY)
            mLoginUser = PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_NAME)
            mLoginPassword = PrefSettingUtil.loadDecrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD)

            // A request is sent only when online and no pass code is stored. With a pass code set,
            // the credentials are loaded but no request is made from here.
            if (NetworkUtil.isConnection() && TextUtils.isEmpty(PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_PASS_CODE))) {
                requestLoginAuthBuffer()
            }
        }else{
            //ログアウトしたユーザのデータは削除する
            if(PrefUserUtil.load(PrefUserUtil.UserConst.LOGOUT_DATA_DELETE)!="1"){
                PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_COMPANY, "")
                PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_NAME, "")
                PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_PASSWORD, "")
                PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_ID, "")
            }
        }
    }

    fun loginAuth() {

        //空白削除
        var startIndex = 0
        // This loop trims every character at or below the space character from both ends. For "
        // abc " the start moves from 0 to 2, and the end moves from 5 to 4, giving subSequence(2,
        // 5) = "abc". With all-blank input such as "   ", startIndex passes endIndex and the
        // result is empty. With empty input, endIndex is -1, the loop is skipped and
        // subSequence(0, 0) is empty.
        var endIndex = binding!!.loginCompanyEditText.text!!.toString().length - 1
        var startFound = false

        while (startIndex <= endIndex) {
            val checkChar = if (startFound == false) binding!!.loginCompanyEditText.text.toString().get(startIndex) else binding!!.loginCompanyEditText.text.toString().get(endIndex)
            val matched = checkChar <= ' '
            if (startFound) {
                if (!matched) {
                    break
                }
                endIndex--
            } else {
                if (!matched) {
                    startFound = true
                    continue
                }
                startIndex++
            }
        }
        mLoginCompany = binding!!.loginCompanyEditText.text.toString().subSequence(startIndex, endIndex + 1).toString()

        //空白削除
        startIndex = 0
        // Same trimming for the user ID.
        endIndex = binding!!.loginUserEditText.text!!.toString().length - 1
        startFound = false

        while (startIndex <= endIndex) {
            val checkChar = if (startFound == false) binding!!.loginUserEditText.text.toString().get(startIndex) else binding!!.loginUserEditText.text.toString().get(endIndex)
            val matched = checkChar <= ' '
            if (startFound) {
                if (!matched) {
                    break
                }
                endIndex--
            } else {
                if (!matched) {
                    startFound = true
                    continue
                }
                startIndex++
            }
        }
        mLoginUser = binding!!.loginUserEditText.text.toString().subSequence(startIndex, endIndex + 1).toString()

        //空白削除
        startIndex = 0
        // Same trimming for the password, so leading and trailing spaces typed into the password
        // are not sent.
        endIndex = binding!!.loginPasswordEditText.text!!.toString().length - 1
        startFound = false

        while (startIndex <= endIndex) {
            val checkChar = if (startFound == false) binding!!.loginPasswordEditText.text.toString().get(startIndex) else binding!!.loginPasswordEditText.text.toString().get(endIndex)
            val matched = checkChar <= ' '
            if (startFound) {
                if (!matched) {
                    break
                }
                endIndex--
            } else {
                if (!matched) {
                    startFound = true
                    continue
                }
                startIndex++
            }
        }
        mLoginPassword = binding!!.loginPasswordEditText.text.toString().subSequence(startIndex, endIndex + 1).toString()

        //入力チェック
        if (!checkInput()) {
            return
        }

        // Runs only when all three trimmed values are non-empty. The request starts 500 ms later
        // on the handler.
        mHandler.postDelayed({ requestLoginAuthBuffer() }, 500)
    }

    private fun setResponseLoginAuth(response: LoginResponse) {
        val userId = response.id
        val ddns = response.ddns
        val customerNo = response.customerNo
        val alritVersion = Utility.isEmptyDefault(response.alritVersion,Const.MIN_ALRIT_VERSION.get())
        // The port saved here is read back by requestLoginAuth on the next request.
        val port = Utility.isEmptyDefault(response.port,"443")

        //保存
        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_AUTH, "1")
        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_COMPANY, mLoginCompany)
        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_NAME, mLoginUser)
        PrefSettingUtil.saveEncrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD, mLoginPassword)
        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_ID, userId)
        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_COMPANY_ID,response.companyId)
        // The check is case sensitive, so "G100" stores "1" but "g100" stores "0".
        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_CLOUD_TYPE, if(mLoginCompany.startsWith("G")) "1" else "0" )

        // The server host is built by appending a fixed suffix to the returned ddns value, so ddns
        // "abc" is stored as "abc.service.example".
        PrefSettingUtil.save(PrefSettingUtil.SetConst.ALRIT_DDNS, StringBuilder(ddns).append(".service.example").toString())
        PrefSettingUtil.save(PrefSettingUtil.SetConst.ALRIT_CUSTOMER, customerNo)
        PrefSettingUtil.save(PrefSettingUtil.SetConst.ALRIT_PORT, port)
        PrefSettingUtil.save(PrefSettingUtil.SetConst.ALRIT_VERSION, alritVersion)
        PrefSettingUtil.save(PrefSettingUtil.SetConst.ALRIT_AUTHORIZED, "1") //認証OK

        // This block runs only while SETTING_RETENTION is still empty, because it is saved as "1"
        // at the end of the block. Later logins keep the pass code, layout and sort settings and
        // do not move the storage directories.
        if(TextUtils.isEmpty(PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_RETENTION,""))){
            //パスコードを空に
            PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_PASS_CODE, "")
            //表示ポリシー初期化+ソートポリシー初期化
            PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_FOLDER_LAYOUT, "0")
            PrefUserUtil.save(PrefUserUtil.UserConst.FOLDER_SORT_TYPE, "0")
            PrefUserUtil.save(PrefUserUtil.UserConst.FOLDER_SORT_ORDER, "0")
            //ログアウト時にデータ削除可能に
            PrefUserUtil.save(PrefUserUtil.UserConst.LOGOUT_DATA_DELETE, "1")
            PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_RETENTION, "1")
            //保存領域を移動
            DirPathUtil.loginMoveDirectory(mLoginCompany, response.id)
        }
        //キャッシュディレクトリ生成
        DirPathUtil.getCacheTmpDirectory()
    }

    private fun screenTransition() {
        // Waits 500 ms, then starts MainActivity and finishes the host activity. The indicator is
        // dismissed a further 1000 ms later through the same handler.
        mHandler.postDelayed({
            try {

                var intent = Intent(mContext, MainActivity::class.java)
                startActivity(intent)
                activity!!.finish()
                mHandler.postDelayed({ dismissIndicator() }, 1000)
            } catch (e: IllegalStateException) {
                DLOG.i("%s [screenTransition] warn", TAG)
                dismissIndicator()
                showMessageErrorDialog(R.string.error_message_login)
            } catch (e: Exception) {
                DLOG.e(e, "%s [screenTransition]", TAG)
                dismissIndicator()
                showMessageErrorDialog(R.string.error_message_login)
            }
        }, 500)
    }

    /**
     * Fields are checked in the order company, user, password. Only the first empty one is
     * reported, by filling its label into the shared "required" message.
     */
    private fun checkInput(): Boolean {
        if (TextUtils.isEmpty(mLoginCompany)) {
            var message = getString(R.string.error_message_required)
            message = String.format(message, getString(R.string.login_company))
            showMessageErrorDialog(message)
            return false
        }
        if (TextUtils.isEmpty(mLoginUser)) {
            var message = getString(R.string.error_message_required)
            message = String.format(message, getString(R.string.login_user_id))
            showMessageErrorDialog(message)
            return false
        }
        if (TextUtils.isEmpty(mLoginPassword)) {
            var message = getString(R.string.error_message_required)
            message = String.format(message, getString(R.string.login_password))
            showMessageErrorDialog(message)
            return false
        }
        return true
    }

    private fun requestLoginAuthBuffer() {
        // Without a stored token, the Firebase instance ID is fetched first and saved before the
        // request. Only a success listener is attached, so requestLoginAuth runs only once a token
        // has been obtained.
        if (PrefSystemUtil.load(PrefSystemUtil.SysConst.TOKEN) == "") {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult -> PrefSystemUtil.save(PrefSystemUtil.SysConst.TOKEN, instanceIdResult.token)
                requestLoginAuth() }
        } else {
            requestLoginAuth()
        }
    }

    private fun requestLoginAuth() {
        DLOG.i("%s [requestLoginAuth]", TAG)
        // The indicator is shown before the connectivity check, and every exit path below
        // dismisses it.
        showIndicator(activity, getString(R.string.connecting))
        if (!NetworkUtil.isConnection()) {
            dismissIndicator()
            showMessageErrorDialog(R.string.error_message_network_error)
            return
        }

        // The port sent is the one stored by the last successful login, or "443" when none is
        // stored.
        val port = PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_PORT, "443")
        val map = HashMap<String, String>()
        map["login_company"] = mLoginCompany
        map["login_user"] = mLoginUser
        map["login_password"] = mLoginPassword
        map["apns_push_token"] = PrefSystemUtil.load(PrefSystemUtil.SysConst.TOKEN)
        map["port"] = port

        val client = RetrofitClientApp(RetrofitClientApp.Type.login, map)
        val service = client.retrofit.create(NetworkIFService::class.java)
        // The call sends client.params as built by RetrofitClientApp for the login type from this
        // map.
        val call = service.getServerResponse("loginauth", client.params)
        DLOG.i("%s [requestLoginAuth] %s", TAG, call.request().url().toString())

        // enqueue runs the request asynchronously, and Retrofit on Android delivers these
        // callbacks on the main thread.
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, resp: Response<String>) {
                try {
                    if (resp.isSuccessful) {
                        DLOG.d("%s [requestLoginAuth] %s", TAG, resp.body().toString())
                        val response = LoginXml.toResponse(resp.body()!!)
                        // A result of "-1" is the authentication error. Any other result value
                        // takes the success path.
                        if (response.result == "-1") {
                            //認証エラー
                            PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_AUTH, "0")
                            DLOG.i("%s [requestLoginAuth] warn:%s", TAG, response.message)
                            dismissIndicator()
                            showMessageErrorDialog(R.string.error_message_login_input)
                        } else {
                            DLOG.i("%s [requestLoginAuth] 正常", TAG)
                            setResponseLoginAuth(response)
                            screenTransition()
                        }
                        // Runs after both branches. It reads preferences, so after an
                        // authentication error it reports the values left from the last successful
                        // login.
                        crashLogUser()

                    } else {
                        //通信エラー
                        DLOG.e("%s [requestLoginAuth1] %s", TAG, resp.errorBody().toString())
                        PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_AUTH, "0")
                        dismissIndicator()
                        // The reply can arrive after the fragment has been detached, so the dialog
                        // is shown only while it is still added to an activity.
                        if (activity != null && isAdded) {
                            showMessageErrorDialog(R.string.error_message_authentication_alritcloud)
                        }
                    }
                } catch (e: Exception) {
                    DLOG.e(e, "%s [requestLoginAuth]", TAG)
                    PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_AUTH, "0")
                    dismissIndicator()
                    if (activity != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_network_alrit_access)
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                //通信エラー: a resource id, read only once the fragment is known to be attached
                var message: Any
                // SocketTimeoutException and SSLException are both subclasses of IOException, so
                // they must be tested first. Otherwise the IOException branch would take them.
                if (t is SocketTimeoutException) {
                    DLOG.i("%s [requestLoginAuth] SocketTimeoutException", TAG)
                    message = R.string.error_message_network_alrit_access
                } else if (t is SSLException) {
                    DLOG.i("%s [requestLoginAuth] SSLException", TAG)
                    message = R.string.error_message_network_ssl_access
                } else if (t is IOException) {
                    DLOG.i("%s [requestLoginAuth] IOException", TAG)
                    message = R.string.error_message_network_alrit
                } else {
                    DLOG.e(t, "%s [requestLoginAuth2] %s", TAG, t.localizedMessage)
                    // Without a localized message, a resource id is used instead, so message ends
                    // up holding either a String or an Int.
                    message = t.localizedMessage ?: R.string.error_message_server
                }
                // Clearing the flag means the next creation skips auto login and may clear the
                // stored credentials in autoLoginAuth.
                PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_AUTH, "0")
                dismissIndicator()
                if (activity != null && isAdded) {
                    showMessageErrorDialog(message)
                }
            }
        })
    }
    //endregion


    //region WebView
    override fun onJsAlert(message: String): Boolean {
        return true
    }

    override fun onPageStarted(url: String?) {

    }

    override fun onPageFinished(url: String?) {
        //多重実行回避
        if (!mMultipleActivation) {
            mMultipleActivation = true
            mHandler.postDelayed({
                mMultipleActivation = false
                screenTransition()
            }, 2000)
        }
    }

    /**
     * A load error from the web view dismisses the indicator and shows the cloud access error.
     */
    override fun onReceivedError(errorCode: Int, url: String?) {
        DLOG.d("%s [requestLoginAuth] onReceivedError code:%d url:%s", TAG, errorCode, url.toString())
        dismissIndicator()
        showMessageErrorDialog(R.string.error_message_network_alrit_cloud)
    }

    override fun isBackPressedFragment(): Boolean {
        return true
    }

    fun crashLogUser() {
        // Tags crash reports with the stored company, user name, user ID and customer number.
        // Locale.ENGLISH keeps the timestamp digits and separators in a fixed form on every device
        // locale.
        Crashlytics.setString("CompanyId", PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_COMPANY))
        Crashlytics.setUserName(PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_NAME))
        Crashlytics.setString("UserId", PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_ID))
        Crashlytics.setString("CustomerNo", PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_CUSTOMER))
        Crashlytics.setString("DATETIME", SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(Date()))
        Crashlytics.setString("OS", Build.VERSION.SDK_INT.toString())
    }
    //endregion
}
