/*
 * Lets the user pick between the production server and another server with two radio buttons, then
 * saves that choice and sends a login-auth request to check it. onCreateView inflates the binding
 * only once and calls createLayout. createLayout sets up the toolbar, sets the radio buttons from
 * the saved SERVER_SELECT value, clears the interface cache and sets the WebView cache-clear flag.
 * Tapping the toolbar menu item runs requestServerAccess, which writes the preferences first,
 * shows an indicator and enqueues the call. Its callbacks dismiss the indicator and then either go
 * back after a short delay or show an error dialog.
 */
package jp.ad.radix.ac.view.fragment

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import java.io.IOException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLException

import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentServerChangeBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.form.ServerChangeForm
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.serverinterface.xml.ResultXml
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.IfCacheManager
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.view.custom.BaseFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServerChangeVC : BaseFragment() {

    /**
     * Set once by onCreateView and never cleared in this class, so later onCreateView calls return
     * the first inflated view with its listeners; every use asserts it non-null with !!.
     */
    private var binding: FragmentServerChangeBinding? = null

    /**
     * ログタグの返却
     */
    override fun toString(): String {
        // Throws if the fragment has no arguments; with arguments from newInstance(3) this returns
        // "ServerChangeVC#3".
        return TAG + "#" + arguments!!.getString(Const.FRAGMENT_TAG.get())
    }

    /**
     * フラグメントを生成します.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)
        //----------------------------------------------------------------
        // 初回表示時
        //----------------------------------------------------------------
        if (this.binding == null) {
            // attachToRoot is false because the container attaches the returned root itself.
            this.binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_server_change,
                container,
                false
            )
            //----------------------------------------------------------------
            // 画面設定
            //----------------------------------------------------------------
            createLayout()
        }

        return binding!!.root
    }

    /**
     * create ViewControllerオブジェクト(static)
     */
    companion object {

        /** クラス名 */
        val TAG: String = ServerChangeVC::class.java.simpleName

        /**
         * create ViewControllerオブジェクト
         *
         * @param fragmentIndex フラグメントインデックス
         * @return ViewControllerオブジェクト
         */
        fun newInstance(fragmentIndex: Int): ServerChangeVC {
            val fragement = ServerChangeVC()
            // インデックスをセット
            val bundle = Bundle()
            // The index is stored as a string, e.g. 3 becomes "3", and toString reads it back
            // under the same key.
            bundle.putString(Const.FRAGMENT_TAG.get(), Integer.toString(fragmentIndex))
            fragement.arguments = bundle
            return fragement
        }
    }

    /**
     * 解放処理
     */
    override fun onDestroyView() {
        //region -------- EVENT (コンテナ破棄) ---------------------------->>
        binding!!.navibar.setOnMenuItemClickListener(null)
        // The menu listener is cleared before the base class tears down the view.
        super.onDestroyView()
        //endregion <<-------- EVENT (コンテナ破棄) ----------------------------
    }

    //region -------- EVENT（処理） ---------------------------------------------->>

    /**
     * 画面設定
     */
    private fun createLayout() {
        run {
            // A fresh form is bound only on the first inflation, since createLayout runs only
            // while binding is null.
            binding!!.form = ServerChangeForm()
            val naviBar = binding!!.navibar
            //----------------------------------------------------------------
            // ナビゲーションバーの初期設定
            //----------------------------------------------------------------
            naviBar.title = "サーバ変更"
            naviBar.setNavigationIcon(R.drawable.ic_navigation_back)
            naviBar.setNavigationOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: View) {
                    onBackPressedFragment()
                }

            })
            //ナビゲーションバーの中の登録（チェック）アイコン
            naviBar.inflateMenu(R.menu.common_save)
            // Returns true for any item in the inflated menu, so every tap counts as handled and
            // starts a server request.
            naviBar.setOnMenuItemClickListener(object :
                androidx.appcompat.widget.Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: android.view.MenuItem): Boolean {
                    requestServerAccess()
                    return true
                }
            })

            //初期状態
            if (PrefSystemUtil.load(PrefSystemUtil.SysConst.SERVER_SELECT) != "1") {
                // Any saved value other than "1", including one never saved, checks the first
                // (production) button; requestServerAccess writes "1" only when the second button
                // is checked.
                binding!!.radioButton1.isChecked = true
                binding!!.radioButton2.isChecked = false
            } else {
                binding!!.radioButton1.isChecked = false
                binding!!.radioButton2.isChecked = true
            }
            // Both caches are cleared as soon as the screen is first built, before the user
            // confirms any change.
            IfCacheManager.getInstance().deleteAllCache()
            //WebViewにクリアを指示する
            clearWebCache()

        }
    }

    /**
     * サーバアクセス.
     */
    private fun requestServerAccess() {
        DLOG.i("%s [requestServerAccess]", TAG)
        //インジケータ表示
        showIndicator(activity, getString(R.string.connecting))

        // This value is always saved as the custom server, but it becomes the current server only
        // when the second radio button is checked.
        val customServer = Utility.isEmptyDefault(
            binding!!.customEditText.text.toString(), Const.DEVELOP_SERVER.get()
        )

        //サーバ接続先保存
        PrefSystemUtil.save(
            PrefSystemUtil.SysConst.CURRENT_SERVER,
            if (binding!!.radioButton1.isChecked) Const.PRODUCT_SERVER.get() else customServer
        )
        //サーバ選択保存(0=本番 , 1=その他）
        PrefSystemUtil.save(
            PrefSystemUtil.SysConst.SERVER_SELECT,
            if (binding!!.radioButton1.isChecked) "0" else "1"
        )
        //カスタムサーバ保存
        PrefSystemUtil.save(PrefSystemUtil.SysConst.CUSTOM_SERVER, customServer)

        /** パラメータを生成 */
        val params = HashMap<String, Any>()
        // Only login_device and version carry values; the other fields go out as empty strings.
        params["login_company"] = ""
        params["login_user"] = ""
        params["login_password"] = ""
        params["apns_push_token"] = ""
        params["port"] = ""
        params["login_device"] = "android"
        params["version"] = PrefSystemUtil.load(PrefSystemUtil.SysConst.VERSION)
        params["uuid"] = ""
        // The settings above are already saved, so they stay changed even if building the client
        // or the request fails; this try covers only client creation and enqueueing, not the later
        // callbacks.
        try {
            val client = RetrofitClientApp(RetrofitClientApp.Type.login, params)

            val service = client.retrofit.create(NetworkIFService::class.java)
            // The request uses the params held by the client, not the local map directly.
            val call = service.getServerResponse("loginauth", client.params)

            //----------------------------------------------------------------
            // リクエスト
            //----------------------------------------------------------------
            DLOG.i("%s [requestServerAccess] %s", TAG, call.request().url().toString())
            // enqueue returns at once; Retrofit on Android delivers the callbacks on the main
            // thread, which the dialog and Handler calls below depend on.
            call.enqueue(object : Callback<String> {
                // For a 2xx reply, the body is parsed as XML, and an empty message counts as
                // success. A non-empty message is shown to the user. A non-2xx reply shows the raw
                // error body.
                override fun onResponse(call: Call<String>?, resp: Response<String>?) {
                    try {
                        dismissIndicator()

                        if (resp!!.isSuccessful) {
                            DLOG.d("%s [requestServerAccess] %s", TAG, resp.body().toString())

                            val response = ResultXml.toResponse(resp.body()!!)
                            if (TextUtils.isEmpty(response.message)) {
                                // The 500 ms delay runs on the current thread's looper before the
                                // fragment goes back.
                                Handler().postDelayed({
                                    onBackPressedFragment()
                                }, 500)
                            } else {
                                showMessageErrorDialog(
                                    response.message
                                )
                                DLOG.i("%s [requestServerAccess] warn:%s", TAG, response.message )
                            }
                        } else {
                            // サーバーエラー
                            showMessageErrorDialog(resp.errorBody()!!.string())
                            DLOG.e("%s [requestServerAccess1] error:%s", TAG, resp.errorBody().toString() )
                        }
                    } catch (e: Exception) {
                        // This catches failures inside the response handling, such as a null body
                        // or a parse error, and falls back to a generic network error when the
                        // fragment is still attached.
                        DLOG.e(e, "%s [requestServerAccess]", TAG)
                        dismissIndicator()
                        if ( activity!=null && isAdded ) {
                            showMessageErrorDialog(R.string.error_message_network_alrit_access)
                        }
                    }
                }

                override fun onFailure(call: Call<String>?, t: Throwable?) {
                    val errorMessage: Int // a resource id, read only once the fragment is known to be attached
                    // SocketTimeoutException and SSLException are both IOExceptions, so they must
                    // be tested before the IOException branch. For example, an SSL handshake
                    // failure gets the SSL message and not the generic network one. Non-IO
                    // throwables fall to else, where t is asserted non-null.
                    when (t) {
                        is SocketTimeoutException -> {
                            DLOG.i("%s [requestServerAccess] SocketTimeoutException", TAG)
                            errorMessage = R.string.error_message_network_alrit_access
                        }
                        is SSLException -> {
                            DLOG.i("%s [requestServerAccess] SSLException", TAG)
                            errorMessage = R.string.error_message_network_ssl_access
                        }
                        is IOException -> {
                            DLOG.i("%s [requestServerAccess] IOException", TAG)
                            errorMessage = R.string.error_message_network_alrit
                        }
                        else -> {
                            DLOG.e(t, "%s [requestServerAccess2] %s", TAG, t!!.localizedMessage )
                            errorMessage = R.string.error_message_server
                        }
                    }
                    // The indicator is dismissed whether or not the fragment is still attached;
                    // only the dialog needs the attachment check.
                    dismissIndicator()
                    if ( activity!=null && isAdded ) {
                        showMessageErrorDialog( errorMessage )
                    }
                }
            })
        } catch (e: Exception) {
            // Reached when creating the client or enqueueing throws, so neither callback will run
            // and this is the only place the indicator is dismissed.
            DLOG.e(e, "%s [requestServerAccess]", TAG)
            dismissIndicator()
            showMessageErrorDialog(R.string.error_message_network_alrit)
        }

    }

    /**
     * WebViewのキャッシュクリア
     */
    private fun clearWebCache() {
        // Only stores the flag "1" in preferences; no WebView is touched here.
        PrefSystemUtil.save(PrefSystemUtil.SysConst.WEB_VIEW_CACHE_CLEAR_FLG, "1")
    }

    //endregion <<-------- EVENT（処理） ----------------------------------------------


}
